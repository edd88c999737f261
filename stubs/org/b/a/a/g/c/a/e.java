// Stands in for the stream extractor's search extractor: the replacement server's /search pages for a query.
package org.b.a.a.g.c.a;

import android.net.Uri;

public class e extends org.b.a.a.g_2<org.b.a.a.d_2> {
    public e(String query) {
        super("/search?q=" + Uri.encode(query));
    }
}
