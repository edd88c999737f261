/*
 * Sends one ApiClient.call on a background thread, with the text and the app's package name
 * substituted into the feedback URL format. It then reports on the main thread through
 * ResultCallback. When no reply arrives, refused separates the info case from the offline case.
 */
package com.valvoria.mus;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Sends a feedback or code text to the backend and shows its reply: the reply text as a message,
 * a refused request (e.g. an empty text) as info, no connection as offline.
 */
public class SimpleRequestTask extends AsyncTask<Object, Void, String> {

    public interface ResultCallback {
        void showMessage(String message);

        void showOfflineMessage();

        void showInfoMessage();
    }

    private Context context;
    private ResultCallback callback;
    private String text;
    /**
     * Set only on ApiException in doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step finishes.
     */
    private boolean refused;

    public SimpleRequestTask(Context context, ResultCallback callback, String text) {
        this.context = context;
        this.callback = callback;
        this.text = text;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            return ApiClient.call(String.format(StringResolver.resolve(context, R.string.feedback_url), Uri.encode(text), context.getPackageName()));
        } catch (ApiClient.ApiException ae) {
            ae.printStackTrace();
            refused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String reply) {
        // A null reply without refused covers every other exception and a call that returns null.
        // All of these show as offline.
        if (reply != null) {
            callback.showMessage(reply);
        } else if (refused) {
            callback.showInfoMessage();
        } else {
            callback.showOfflineMessage();
        }
    }
}
