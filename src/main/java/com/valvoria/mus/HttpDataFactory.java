package com.valvoria.mus;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Creates the data sources the player reads its media through. Local files are read from disk,
 * everything else is fetched over HTTP with the given user agent. The address a stream was
 * finally served from is recorded in CacheLocator.
 */
public class HttpDataFactory implements DataSource.Factory {
    private final String userAgent;

    public HttpDataFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    private class Source implements DataSource {
        private InputStream stream;
        private Response response;

        @Override
        public long open(Uri uri) throws IOException {
            // -1 is returned when the size is unknown; contentLength() also gives -1 when the
            // reply has no Content-Length header.
            long length = -1;

            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                stream = new FileInputStream(uri.getPath());
                // If the file is missing, the FileInputStream above has already thrown
                // FileNotFoundException, so this length is only read for a file that opened.
                length = new File(uri.getPath()).length();
            } else {
                Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
                response = ApiClient.client.newCall(request).execute();

                // Any answer other than 2xx means the source cannot be played.
                if (!response.isSuccessful()) {
                    // response is already stored in the field at this point, so a later close()
                    // still releases it.
                    throw new IOException("Response code " + response.code() + " for " + uri);
                }

                stream = response.body().byteStream();
                length = response.body().contentLength();
                // response.request() is the last request OkHttp made after following redirects, so
                // its URL can differ from uri.
                CacheLocator.put(uri.toString(), response.request().url().toString());
            }

            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return stream.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            // Closing an OkHttp response also closes its body stream, which is why only one of the
            // two is closed.
            if (response != null) {
                response.close();
            } else if (stream != null) {
                stream.close();
            }
        }
    }
}
