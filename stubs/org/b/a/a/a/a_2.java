// Stands in for the stream extractor's channel extractor: the replacement server's /channel/<name> pages for a channel or user URL.
package org.b.a.a.a;

public class a_2 extends org.b.a.a.g_2<org.b.a.a.h.d> {
    public a_2(String url) {
        super("/channel/" + part(url, "/(?:channel|user)/([^/?&#]*)"));
    }
}
