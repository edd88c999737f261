package com.valvoria.mus;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads each asset typeface once per path and reuses it, with the lock on the table stopping two
 * threads from loading the same path at once; a failed load returns null and is not cached, so the
 * next call tries again.
 */
public class TypefaceCache {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String path) {
        synchronized (cache) {
            if (!cache.containsKey(path)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), path);
                    cache.put(path, t);
                } catch (Exception e) {
                    return null;
                }
            }

            return cache.get(path);
        }
    }
}
