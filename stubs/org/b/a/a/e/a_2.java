// Stands in for the stream extractor's playlist extractor: the replacement server's /playlist?list=<name> pages for a playlist URL.
package org.b.a.a.e;

public class a_2 extends org.b.a.a.g_2<org.b.a.a.h.d> {
    public a_2(String url) {
        super("/playlist?list=" + part(url, "list=([^&#]*)"));
    }
}
