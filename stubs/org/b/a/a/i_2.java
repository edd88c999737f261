// Stands in for the stream extractor's entry point: keeps the Downloader and localization, hands out the service.
package org.b.a.a;

public class i_2 {
    static b_2 downloader;
    static org.b.a.a.i.a_2 localization;

    public static void a(b_2 d, org.b.a.a.i.a_2 l) {
        downloader = d;
        localization = l;
    }

    public static k a(int serviceId) {
        return new k();
    }
}
