// Stands in for the ads SDK's InterstitialAd: nothing is served, so every load reports failure and nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the SDK, needs no ad unit id first.
        request.noFill(adListener);
    }

    // show: no ad is ever loaded, so there is nothing to show.
    public void b() {
    }
}
