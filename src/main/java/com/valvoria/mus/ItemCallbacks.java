/*
 * Loads one page of search results: onPreExecute reports the query, doInBackground picks a server
 * template from ServerPool and fills it with the encoded query and page token, and the JSON reply
 * is parsed into DownloadItems while the next page's token is kept. onPostExecute then reports
 * either the list or an error code. Any failure after a server was picked removes that server from
 * the pool, so the next task gets another one.
 */
package com.valvoria.mus;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches a server from ServerPool for the query, one page per task (token names the page), and
 * reports to ListCallback. A server that fails is removed from the pool and the HTTP code passed on.
 */
public class ItemCallbacks extends AsyncTask<Object, Void, ArrayList<DownloadItem>> {

    public interface ListCallback {
        void onQueryChanged(String query, boolean collapse);

        void onSuccessList(ArrayList<DownloadItem> items, String token, boolean clearAll, int itemCount, org.b.a.a.g_2.a_2<org.b.a.a.d_2> nextPageCallback, org.b.a.a.g.c.a.e pageData);

        void onLoadError(int errorCode, String query);
    }

    private String query;
    private String token;
    private String nextToken;
    private boolean clearAll;
    private Context context;
    private ListCallback callback;
    /**
     * Stays 1 when there is no HTTP code to report: no server was available, the network failed,
     * or the reply could not be parsed.
     */
    private int errorCode = 1;

    public ItemCallbacks(String query, String token, boolean clearAll, Context context, ListCallback callback) {
        this.query = query;
        this.token = token;
        this.clearAll = clearAll;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onQueryChanged(query, clearAll);
    }

    @Override
    protected ArrayList<DownloadItem> doInBackground(Object... params) {
        String server = ServerPool.pickServer(context);
        if (server == null) {
            // With no server available, nothing is removed from the pool, and onLoadError receives
            // errorCode 1.
            return null;
        }
        try {
            // The template takes the query first and the token second. A first page has no token,
            // so emptyValue fills that slot. Both values are URI-encoded, so spaces or '&' in them
            // cannot break the request URL.
            JSONObject data = new JSONObject(ApiClient.get(String.format(server, Uri.encode(query), token == null ? StringResolver.emptyValue() : Uri.encode(token))));
            ArrayList<DownloadItem> items = new ArrayList<>();
            // getJSONArray and getString throw JSONException when a key is missing, and that is
            // handled below as a failure of this server.
            JSONArray results = data.getJSONArray(StringResolver.resolve(context, R.string.AgeNoticesTies));
            for (int i = 0; i < results.length(); i++) {
                JSONObject job = results.getJSONObject(i);
                String id = job.getString(StringResolver.resolve(context, R.string.TokensEightFootholdNow));
                // The id is used twice: once formatted into a resource template and once passed on
                // as it is; the two booleans are always false here.
                items.add(new DownloadItem(context, job.getString(StringResolver.resolve(context, R.string.CultureThroughCambridgeEncompassed)),
                        job.getString(StringResolver.resolve(context, R.string.CommencedNotableNewsSidelined)), StringResolver.emptyValue(),
                        String.format(StringResolver.resolve(context, R.string.WithinFundamentalBeingGadjah), id), id, false, false));
            }
            // When the reply has no "next" key, nextToken is null, which tells the callback there
            // is no further page.
            nextToken = data.optString("next", null);
            return items;
        } catch (ApiClient.ApiException ae) {
            ae.printStackTrace();
            errorCode = ae.getCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because success returns from inside the try.
        ServerPool.removeServer(server);
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadItem> items) {
        if (items != null) {
            // itemCount is the size of this page only, and the last two arguments are always null
            // from this task.
            callback.onSuccessList(items, nextToken, clearAll, items.size(), null, null);
        } else {
            callback.onLoadError(errorCode, query);
        }
    }
}
