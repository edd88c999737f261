// Stands in for the stream extractor's streaming service: makes the search, channel and playlist extractors.
package org.b.a.a;

public class k {
    public org.b.a.a.g.c.a.e a(String query) {
        return new org.b.a.a.g.c.a.e(query);
    }

    public org.b.a.a.a.a_2 b(String url) {
        return new org.b.a.a.a.a_2(url);
    }

    public org.b.a.a.e.a_2 c(String url) {
        return new org.b.a.a.e.a_2(url);
    }
}
