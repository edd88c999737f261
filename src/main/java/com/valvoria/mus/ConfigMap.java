package com.valvoria.mus;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds string settings parsed from JSON in a static map and reads them back as booleans or JSON
 * arrays, with a default from the caller. load merges into the map: a key loaded again is
 * overwritten, and keys absent from the new JSON keep their old values. Until load has run, every
 * getter returns its default.
 */
public class ConfigMap {

    private static HashMap<String, String> values;

    public static void load(String json) {
        ensureMap();

        try {
            JSONObject data = new JSONObject(json);
            JSONArray keys = data.names();
            // names() is null for an empty object
            if (keys == null) {
                return;
            }

            for (int i = 0; i < keys.length(); ++i) {
                // A JSONException on any key stops the loop, and keys copied before it remain.
                String key = keys.getString(i);
                String value = data.getString(key);
                values.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            if (values != null && values.containsKey(key)) {
                // Lower-cased with the English locale and trimmed, so case and surrounding spaces
                // do not matter.
                String value = values.get(key).toLowerCase(Locale.ENGLISH).trim();

                // A present key whose value matches neither resource string gives false, not
                // defaultValue.
                return value.equals(StringResolver.resolve(context, R.string.VolumeTransportationTraditionalPractice)) || value.equals(StringResolver.resolve(context, R.string.VastReliedLocalSpeciesTerraces));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    static JSONArray getArray(Context context, String key, JSONArray defaultValue) {
        try {
            if (values != null && values.containsKey(key)) {
                String value = values.get(key);

                try {
                    // A value that is not a valid JSON array falls through to defaultValue.
                    return new JSONArray(value);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    private static void ensureMap() {
        if (values == null) {
            values = new HashMap<>();
        }
    }
}
