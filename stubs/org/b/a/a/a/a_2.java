// Stands in for the stream extractor's channel extractor: the replacement server's /channel/<name> pages for a channel or user URL.
package org.b.a.a.a;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 extends org.b.a.a.g_2<org.b.a.a.h.d> {
    public a_2(String url) {
        super("/channel/" + Uri.encode(name(url)));
    }

    private static String name(String url) {
        Matcher m = Pattern.compile("/(?:channel|user)/([^/?&#]*)").matcher(url);
        return m.find() ? Uri.decode(m.group(1)) : url;
    }
}
