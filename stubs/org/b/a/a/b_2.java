// Stands in for the stream extractor's Downloader interface: the extractor fetches its pages through it.
package org.b.a.a;

import java.io.IOException;
import java.util.Map;

public interface b_2 {
    String a(String url, org.b.a.a.i.a_2 localization) throws IOException, org.b.a.a.b.e;

    String a(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e;

    String a(String url) throws IOException, org.b.a.a.b.e;
}
