// Stands in for ExoPlayer's upstream DataSource: reads the bytes behind a media URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * open takes a Uri, not ExoPlayer's DataSpec.
 */
public interface DataSource {
    // Opens the URI; returns its length in bytes, or -1 when unknown.
    long open(Uri uri) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
