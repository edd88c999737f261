// Stands in for the ads SDK's banner AdView: an empty view; nothing is served, so every load reports failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Unlike the SDK, never throws when size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        request.noFill(adListener);
    }

    // resume
    public void a() {
    }

    // pause
    public void b() {
    }

    // destroy
    public void c() {
        adListener = null;
    }
}
