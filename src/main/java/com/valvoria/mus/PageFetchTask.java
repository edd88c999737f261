/*
 * Runs in the background and fetches view and like counts for a snapshot of the adapter's items in
 * one request. The item urls are joined with commas into the stats URL, and the JSON reply is read
 * as an object keyed by each item's url. Counts missing from the reply keep the item's current
 * values, and any failure is printed and leaves every item as it was.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the view and like counts of the listed items into their genre and year fields, which
 * the details dialog shows.
 */
public class PageFetchTask extends AsyncTask<Object, Void, Void> {

    private ArrayList<DownloadItem> items;
    private Context context;

    public PageFetchTask(ResultsAdapter adapter, Context context) {
        // Copies the list so adapter changes do not alter the iteration, but the items are shared,
        // so their count fields change in place.
        this.items = new ArrayList<>(adapter.getItems());
        this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {
        ArrayList<String> ids = new ArrayList<>();
        for (DownloadItem item : items) {
            ids.add(item.url);
        }
        try {
            JSONObject data = new JSONObject(ApiClient.get(String.format(StringResolver.resolve(context, R.string.stats_url), TextUtils.join(",", ids))));
            for (DownloadItem item : items) {
                JSONObject counts = data.optJSONObject(item.url);
                if (counts != null) {
                    item.viewCount = counts.optString("views", item.viewCount);
                    item.likeCount = counts.optString("likes", item.likeCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
