// Stands in for the stream extractor's stream info item: adds uploader and duration (seconds).
package org.b.a.a.h;

public class d extends org.b.a.a.d_2 {
    private final String uploader;
    private final long duration;

    public d(String url, String name, String thumbnailUrl, String uploader, long duration) {
        super(a_2.STREAM, url, name, thumbnailUrl);
        this.uploader = uploader;
        this.duration = duration;
    }

    public String f() {
        return uploader;
    }

    public long g() {
        return duration;
    }
}
