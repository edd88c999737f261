package com.valvoria.mus;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps string resource ids to text by decrypting each resource value with AesCipher and caching
 * the result per id. resolve is synchronized and creates the cipher on first use. When decryption
 * fails, it returns a cached value if there is one, otherwise the raw resource text.
 */
public class StringResolver {

    private static boolean useSystemStrings;
    private static boolean initialized;

    private static AesCipher resolver;
    private static ConcurrentHashMap<Integer, String> cache = new ConcurrentHashMap<>();

    private static void ensureResolver(Context context) {
        if (resolver == null) {
            resolver = new AesCipher();
            useSystemStrings = false;
        }
    }

    public static synchronized String resolve(Context context, int resId) {
        ensureResolver(context);

        if (useSystemStrings) {
            return context.getString(resId);
        }

        try {
            if (cache.containsKey(resId)) {
                return cache.get(resId);
            } else {

                String encoded = context.getString(resId);
                // The decrypted bytes become a String in the platform default charset and are then
                // trimmed.
                String decoded = org.apache.commons.lang3.StringUtils.trim(new String(resolver.decrypt(encoded)));

                cache.putIfAbsent(resId, decoded);
                // Marks that at least one decryption has succeeded, which changes how the catch
                // below caches.
                initialized = true;

                return decoded;
            }
        } catch (Exception e) {
            if (cache.containsKey(resId)) {
                return cache.get(resId);
            }

            String value = context.getString(resId);
            if (!initialized)
                cache.putIfAbsent(resId, value);
            return value;
        }
    }

    public static String zeroValue() {
        return String.valueOf(0);
    }

    public static String emptyValue() {
        return "";
    }
}
