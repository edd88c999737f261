/*
 * Fetches the config on a background thread and hands the reply body to ConfigMap.load. The
 * address comes from filling the config_url template with the package name. Any exception, whether
 * from the request or from the load, becomes false, and onPostExecute then calls exactly one of
 * the two callback methods on the main thread.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the remote config into ConfigMap, then reports onContentReady, or onConfigFailed when the
 * config could not be fetched.
 */
public class ConfigFetchTask extends AsyncTask<Object, Void, Boolean> {

    public interface ConfigCallback {
        void onContentReady();

        void onConfigFailed();
    }

    private Context context;
    private ConfigCallback callback;

    public ConfigFetchTask(Context context, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            // The package name fills the template's first format specifier; a malformed template
            // throws, and the catch below treats that like any other failure.
            ConfigMap.load(ApiClient.get(String.format(StringResolver.resolve(context, R.string.config_url), context.getPackageName())));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        if (loaded) {
            callback.onContentReady();
        } else {
            callback.onConfigFailed();
        }
    }
}
