// Stands in for the shrunk AdinCube SDK entry (b_2.a sets the app key; b_2.a_2 makes and loads banners); nothing is served.
package com.adincube.sdk;

import android.content.Context;

public final class b_2 {
    static String appKey;

    public static void a(String appKey) {
        b_2.appKey = appKey;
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
