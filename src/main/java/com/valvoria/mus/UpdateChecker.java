/*
 * Runs one background request for update information and reports it once on the main thread.
 * check() starts a thread that reads the installed versionCode and fills the package name and that
 * version into the update_url format string. It parses the reply as JSON and keeps it only when it
 * has a router key; any exception is printed and leaves an empty object. The listener is then
 * called through a Handler on the main looper, so it may touch views.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Asks the update endpoint about this package and version. With a newer version the reply names
 * the package to hand over to (router), whether to show the dialog (update), whether to install
 * the APK (install) and its link; otherwise router is null.
 */
public class UpdateChecker {

    public interface Listener {
        void onUpdateCheckResult(String router, boolean update, boolean install, String link);
    }

    private Context context;
    private Listener listener;

    public UpdateChecker(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void check() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // The format string takes the package name first and the integer version
                    // second; ApiClient.get is called here on the worker thread, not the main one.
                    JSONObject data = new JSONObject(ApiClient.get(String.format(StringResolver.resolve(context, R.string.update_url), context.getPackageName(), version)));
                    if (data.has("router")) {
                        reply = data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject result = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With router absent optString returns the null default, so a failed or
                        // negative check reaches the listener as null, false, false and the
                        // emptyValue link.
                        listener.onUpdateCheckResult(result.optString("router", null), result.optBoolean("update"),
                                result.optBoolean("install"), result.optString("link", StringResolver.emptyValue()));
                    }
                });
            }
        }).start();
    }
}
