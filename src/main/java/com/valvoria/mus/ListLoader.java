package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An AsyncTask that fetches a JSON list from a fixed resource URL and turns each result into a
 * DownloadItem. onPreExecute tells the callback through onQueryChanged. doInBackground waits four
 * seconds and then fetches. onPostExecute sends the list to onSuccessList, or calls onLoadError
 * when the list is null. The url passed in is only handed back to the callback and is never
 * requested.
 */
public class ListLoader extends AsyncTask {

    /**
     * Never changed in the shown code, so every load error reports 1.
     */
    private int errorCode = 1;
    private boolean showProgress;
    String label;
    ItemCallbacks.ListCallback callback;
    Context context;
    private String url;

    @Override
    protected ArrayList<DownloadItem> doInBackground(Object[] params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoaded((ArrayList<DownloadItem>) result);
    }

    ListLoader(String label, String url, boolean showProgress, Context context, ItemCallbacks.ListCallback callback) {
        this.label = label;
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        callback.onQueryChanged(label, showProgress);
        super.onPreExecute();
    }

    protected ArrayList<DownloadItem> loadInBackground(Object... args) {
        ArrayList<DownloadItem> items = fetchItems();
        return items;
    }

    protected void onLoaded(ArrayList<DownloadItem> items) {
        if (items != null) {
            // A missing or null results field or an empty array gives an empty list here, which
            // counts as success, not an error.
            callback.onSuccessList(items, url, showProgress, items.size(), null, null);
        } else {
            callback.onLoadError(errorCode, label);
        }
    }

    private ArrayList<DownloadItem> fetchItems() {
        ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

        try {
            // A fixed 4000 ms wait on the background thread before the request; an interrupt
            // throws and the load fails.
            Thread.sleep(4000);

            String json = ApiClient.get(StringResolver.resolve(context, R.string.BusinessHarbourStructure));
            JSONObject data = new JSONObject(json);

            // isNull is true for a missing key as well as for JSON null.
            if (!data.isNull(StringResolver.resolve(context, R.string.AgeNoticesTies))) {
                JSONArray results = data.getJSONArray(StringResolver.resolve(context, R.string.AgeNoticesTies));
                int i = 0;

                for (i = 0; i < results.length(); i++) {
                    JSONObject job = (JSONObject) results.get(i);
                    // The job's id string is put into the resource format string to build the item
                    // URL.
                    String url = String.format(StringResolver.resolve(context, R.string.WithinFundamentalBeingGadjah), job.getString(StringResolver.resolve(context, R.string.TokensEightFootholdNow)));
                    String title = job.getString(StringResolver.resolve(context, R.string.CultureThroughCambridgeEncompassed));
                    String album = job.getString(StringResolver.resolve(context, R.string.CommencedNotableNewsSidelined));

                    // With this argument order, album lands in uploader, an empty string in
                    // thumbnailUrl, and the formatted URL in path.
                    DownloadItem item = new DownloadItem(context, title, album, StringResolver.emptyValue(), url, job.getString(StringResolver.resolve(context, R.string.TokensEightFootholdNow)), false, false);
                    // downloadUrl is the same formatted URL that was stored in path.
                    item.downloadUrl = url;

                    items.add(item);
                }
            }

        } catch (Exception ex) {
            // Any failure stops parsing and is reported as a failed load, not a partial list.
            ex.printStackTrace();
            items = null;
        }

        return items;
    }
}
