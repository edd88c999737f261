/*
 * Base for background tasks that ask the backend for an item's media link. A subclass builds and
 * sends the request in getUrl, which runs on the worker thread, and reports its own task type and
 * download type. onPreExecute tells the listener that a request has started, doInBackground
 * returns getUrl's text, and onPostExecute sends that text on: an http or https URL goes to
 * onLinkReceived, any other string or null goes to onLinkFailed together with the raw result.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;

/**
 * Asks for an item's media link off the main thread. A link goes to onLinkReceived, anything else
 * (a one-character code or null) to onLinkFailed, so the caller can try the next task type.
 */
public abstract class BaseRequestTask extends AsyncTask<Object, Void, String> {

    // Task types in the order they are tried, and the ones this build offers.
    static final int[] sizes = {2, 10, 3};
    /**
     * Holds the same values as sizes but is a separate array, so changing one leaves the other as
     * it is.
     */
    static final int[] defaultSizes = {2, 10, 3};

    /**
     * Set once by the constructor and then read both by getUrl on the worker thread and by the
     * callbacks on the main thread.
     */
    protected DownloadItem request;
    protected Context context;
    protected boolean playAfter;
    protected ItemListener listener;

    public BaseRequestTask(DownloadItem request, Context context, boolean playAfter, ItemListener listener) {
        this.request = request;
        this.context = context;
        this.playAfter = playAfter;
        this.listener = listener;
    }

    protected abstract String getUrl();

    /**
     * The reply of url, "3" on ApiException and "2" on any other failure.
     */
    protected static String call(String url) {
        try {
            return ApiClient.call(url);
        } catch (ApiClient.ApiException ae) {
            ae.printStackTrace();
            // ApiException means the server did answer, with a non-2xx code, so "3" sets that case
            // apart from "2" for network or parsing errors. Neither string is a network URL, so
            // both end up in onLinkFailed.
            return "3";
        } catch (Exception e) {
            e.printStackTrace();
            return "2";
        }
    }

    public abstract int getType();

    /**
     * The download type: 0 for audio, 1 for video.
     */
    protected abstract int getDownloadType();

    @Override
    protected void onPreExecute() {
        listener.onLinkRequested(request, playAfter, getDownloadType());
    }

    @Override
    protected String doInBackground(Object... params) {
        return getUrl();
    }

    @Override
    protected void onPostExecute(String result) {
        // isNetworkUrl is false for null, so a subclass that returns null without making a request
        // (DownloadTask when it has no token) also ends up in onLinkFailed.
        if (URLUtil.isNetworkUrl(result)) {
            listener.onLinkReceived(request, playAfter, result, getDownloadType(), getType());
        } else {
            listener.onLinkFailed(request, playAfter, getType(), result, getDownloadType());
        }
    }
}
