// Stands in for the stream extractor's list extractor: pages of stream items fetched through the Downloader from the replacement server.
package org.b.a.a;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class g_2<T extends d_2> {
    private final String firstPageUrl;
    private a_2<T> initialPage;

    protected g_2(String path) {
        this.firstPageUrl = "http://localhost:" + System.getProperty("server.port", "8089") + path;
    }

    // The pattern's first group in the URL (else the whole URL), encoded for a path or query.
    protected static String part(String url, String regex) {
        Matcher m = Pattern.compile(regex).matcher(url);
        return Uri.encode(m.find() ? Uri.decode(m.group(1)) : url);
    }

    public void b() throws IOException, org.b.a.a.b.b_2 {
        initialPage = a(firstPageUrl);
    }

    public a_2<T> k() {
        return initialPage;
    }

    @SuppressWarnings("unchecked")
    public a_2<T> a(String pageUrl) throws IOException, org.b.a.a.b.b_2 {
        try {
            JSONObject page = new JSONObject(i_2.downloader.a(pageUrl, i_2.localization));
            JSONArray items = page.getJSONArray("items");
            List<T> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add((T) new org.b.a.a.h.d(item.getString("url"), item.getString("name"),
                        item.getString("thumbnail"), item.getString("uploader"), item.getLong("duration")));
            }
            return new a_2<>(list, page.optString("next", null));
        } catch (JSONException e) {
            throw new org.b.a.a.b.b_2("Unreadable page " + pageUrl + ": " + e.getMessage());
        }
    }

    public static class a_2<T> {
        private final List<T> items;
        private final String nextPageUrl;

        public a_2(List<T> items, String nextPageUrl) {
            this.items = items;
            this.nextPageUrl = nextPageUrl;
        }

        public boolean a() {
            return nextPageUrl != null && !nextPageUrl.isEmpty();
        }

        public List<T> b() {
            return items;
        }

        public String c() {
            return nextPageUrl;
        }
    }
}
