/*
 * Runs blocking HTTP GETs on one shared OkHttpClient and returns the reply body as text, and call
 * trims that text for single-value replies. A failing status surfaces as ApiException, a subclass
 * of IOException, so a caller can tell it from a network error by catching it first. Both methods
 * block, so they must run off the main thread.
 */
package com.valvoria.mus;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET requests to the app backend. A reply outside 2xx throws ApiException with its HTTP code.
 */
public class ApiClient {

    /**
     * One client for the whole app, so connections are pooled; HttpDataFactory sends its requests
     * through this same instance.
     */
    static final OkHttpClient client = new OkHttpClient();

    public static class ApiException extends IOException {
        private final int code;

        ApiException(int code) {
            super("HTTP " + code);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    static String get(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new ApiException(response.code());
            }
            // The body is read before the finally block closes the response, because a closed
            // response can no longer be read.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * The reply as one trimmed value (a token, a time, a status).
     */
    static String call(String url) throws IOException {
        return get(url).trim();
    }
}
