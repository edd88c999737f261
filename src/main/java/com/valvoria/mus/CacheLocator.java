/*
 * Maps each requested stream URL to the final URL that OkHttp reached. HttpDataFactory fills the
 * map when a stream opens, and locate searches it. The map is static and concurrent, so the
 * player's loading threads can write to it while other threads read.
 */
package com.valvoria.mus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers where each streamed item was finally served from (after redirects), so the item the
 * player is streaming can be downloaded from the same media address.
 */
public class CacheLocator {
    private static final Map<String, String> locations = new ConcurrentHashMap<>();

    static void put(String requestedUrl, String mediaUrl) {
        locations.put(requestedUrl, mediaUrl);
    }

    /**
     * Returns the media address of the stream whose requested URL ends with path, or null when
     * the player has not streamed it.
     */
    public static String locate(String path) {
        // This is a linear scan by suffix: if several keys end with path, the first one in the
        // map's iteration order wins, and an empty path matches any key.
        for (Map.Entry<String, String> location : locations.entrySet()) {
            if (location.getKey().endsWith(path)) {
                return location.getValue();
            }
        }

        return null;
    }
}
