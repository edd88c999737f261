// Stands in for the stream extractor's info item: type, url, name, thumbnail.
package org.b.a.a;

public class d_2 {
    public enum a_2 { STREAM }

    private final a_2 type;
    private final String url;
    private final String name;
    private final String thumbnailUrl;

    protected d_2(a_2 type, String url, String name, String thumbnailUrl) {
        this.type = type;
        this.url = url;
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
    }

    public a_2 a() {
        return type;
    }

    public String c() {
        return url;
    }

    public String d() {
        return name;
    }

    public String e() {
        return thumbnailUrl;
    }
}
