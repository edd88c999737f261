package com.valvoria.mus;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * A static pool of server strings, seeded with one resource value on first init. pickServer
 * returns the selected server when one is set, otherwise a random entry from the pool; it returns
 * null for an empty pool or on error. removeServer drops an entry and clears the selection, and
 * addServer skips duplicates.
 */
public class ServerPool {

    private static ArrayList<String> servers;
    private static String selected;
    private static Random random;

    static {
        random = new Random();
    }

    static String pickServer(Context context) {
        try {
            init(context);
            if (selected != null) {
                return selected;
            } else if (servers.size() == 0) {
                return null;
            } else {
                // randomInt is inclusive at both ends: with 3 servers, nextInt(3) gives an index
                // from 0 to 2.
                return servers.get(randomInt(0, servers.size() - 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static void removeServer(String server) {
        if (servers.contains(server))
            servers.remove(server);

        // The selection is cleared even when the removed server was not the selected one or was
        // not in the pool.
        selected = null;
    }

    static void addServer(Context context, String server) {
        init(context);
        if (!servers.contains(server))
            servers.add(server);
    }

    static void setSelected(String server) {
        selected = server;
    }

    private static int randomInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    public static boolean isEmpty() {
        // Also true before init, even though init would add one server.
        return (servers == null || servers.size() == 0);
    }

    public static void init(Context context) {
        if (servers == null) {
            servers = new ArrayList<String>();
            servers.add(StringResolver.resolve(context, R.string.OnesHoweverPusat));
        }
    }
}
