package com.valvoria.mus;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Implements the interface's three a(...) methods by sending GET requests through OkHttp and
 * returning the bodies as strings. create builds a client with a 30-second read timeout and
 * replaces the static instance; getInstance returns the last instance created, or null before the
 * first create call. Each request gets a default User-Agent unless the caller supplies one, and a
 * Cookie header when the cookie is non-empty. An HTTP 429 reply is turned into an exception.
 */
public class HttpFetcher implements org.b.a.a.b_2 {
    private static HttpFetcher instance;
    private final OkHttpClient client;
    private String cookie;

    private HttpFetcher(OkHttpClient.Builder clientBuilder) {
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        this.client = clientBuilder.build();
    }

    public static HttpFetcher create(OkHttpClient.Builder clientBuilder) {
        // A null builder is replaced by a new default builder.
        instance = new HttpFetcher(clientBuilder == null ? new OkHttpClient.Builder() : clientBuilder);
        return instance;
    }

    public static HttpFetcher getInstance() {
        return instance;
    }

    @Override
    public String a(String url, org.b.a.a.i.a_2 language) throws IOException, org.b.a.a.b.e {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", language.b());
        // Both header-free overloads end up in the header-map version.
        return this.a(url, headers);
    }

    @Override
    public String a(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e {
        // ResponseBody.string() reads the whole body and closes it.
        return this.request(url, headers).string();
    }

    private ResponseBody request(String url, Map<String, String> headers) throws IOException, org.b.a.a.b.e {
        Request.Builder request = new Request.Builder().method("GET", null).url(url);

        for (Map.Entry<String, String> header : headers.entrySet()) {
            // addHeader appends, so a name given twice is sent twice; the User-Agent default below
            // uses header(), which replaces.
            request.addHeader(header.getKey(), header.getValue());
        }

        // HashMap keys are case-sensitive, so only the exact key "User-Agent" suppresses the
        // default.
        if (!headers.containsKey("User-Agent")) {
            request.header("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:43.0) Gecko/20100101 Firefox/43.0");
        }

        if (!TextUtils.isEmpty(this.cookie)) {
            request.addHeader("Cookie", this.cookie);
        }

        Request r = request.build();

        Response response = this.client.newCall(r).execute();
        ResponseBody body;

        body = response.body();
        // On a 429 the response is closed before throwing, so its body is never read.
        if (response.code() == 429) {
            response.close();
            throw new org.b.a.a.b.e("reCaptcha Challenge requested");
        }

        if (body == null) {
            response.close();
            return null;
        }

        return body;
    }

    @Override
    public String a(String url) throws IOException, org.b.a.a.b.e {
        // No extra headers: only the default User-Agent and any cookie are sent.
        return a(url, new HashMap<>());
    }
}
