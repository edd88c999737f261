// Stands in for the shrunk AdinCube SDK entry (b_2.a takes the app key; b_2.a_2 makes and loads banners); nothing is served.
package com.adincube.sdk;

import android.content.Context;

public final class b_2 {

    public static void a(String appKey) {
    }

    public static final class a_2 {
        public enum a_3 {
            BANNER_AUTO
        }

        public static e_2 a(Context context, a_3 size) {
            return new e_2(context);
        }

        // load: no ad is served, so the banner stays empty.
        public static void a(e_2 banner) {
        }
    }
}
