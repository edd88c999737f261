// Stands in for ExoPlayer's DefaultExtractorsFactory: sniffs an opened source for media data (no decoding: sound output is a device).
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;

public final class DefaultExtractorsFactory {
    public void sniff(DataSource source) throws IOException {
        if (source.read(new byte[4096], 0, 4096) <= 0) {
            throw new EOFException("No media data");
        }
    }
}
