// Stands in for the stream extractor's playlist extractor: the replacement server's /playlist?list=<name> pages for a playlist URL.
package org.b.a.a.e;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a_2 extends org.b.a.a.g_2<org.b.a.a.h.d> {
    public a_2(String url) {
        super("/playlist?list=" + Uri.encode(list(url)));
    }

    private static String list(String url) {
        Matcher m = Pattern.compile("list=([^&#]*)").matcher(url);
        return m.find() ? Uri.decode(m.group(1)) : url;
    }
}
