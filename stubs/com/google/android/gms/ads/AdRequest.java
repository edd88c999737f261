// Stands in for the ads SDK's AdRequest and its Builder (a() builds); it carries the network extras it is given.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    // No ad is ever served, so a load with this request fails as "no fill".
    public static final int ERROR_CODE_NO_FILL = 3;

    final Bundle networkExtras;

    AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    // Reports the load of an ad with this request as failed, on the main looper, as the SDK's callbacks arrive.
    void noFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public static final class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest a() {
            return new AdRequest(networkExtras);
        }
    }
}
