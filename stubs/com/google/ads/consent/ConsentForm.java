// Stands in for the consent SDK's ConsentForm and Builder: loading the form fails as offline, so it is never shown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    // load
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormError("No internet connection."));
    }

    // show: a form that never loaded has nothing to show.
    public void b() {
    }

    public static final class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // withPersonalizedAdsOption
        public Builder a() {
            // The form option is ignored here, whereas the SDK adds that choice to the form it
            // builds.
            return this;
        }

        // withNonPersonalizedAdsOption
        public Builder b() {
            return this;
        }

        // build
        public ConsentForm c() {
            return new ConsentForm(listener);
        }
    }
}
