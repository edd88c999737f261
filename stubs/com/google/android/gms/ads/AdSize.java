// Stands in for the ads SDK's AdSize; g is the shrunk name of the full-width banner size.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize g = new AdSize();

    private AdSize() {
    }
}
