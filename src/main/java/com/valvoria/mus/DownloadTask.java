/*
 * Fetches video links: looks up a token for the item's URL in TokenCache, fills the video_url
 * template with the URL and the token, and requests it. Type 100 and download type 1 are passed
 * with every listener callback.
 */
package com.valvoria.mus;

import android.content.Context;

/**
 * Asks for the link of the item's video with the cached token. Returns null without a token, "3"
 * on ApiException and "2" on any other failure.
 */
public class DownloadTask extends BaseRequestTask {

    public DownloadTask(DownloadItem request, Context context, boolean playAfter, ItemListener listener) {
        super(request, context, playAfter, listener);
    }

    @Override
    protected String getUrl() {
        String token = TokenCache.fetchToken(context, request.url);
        // Without a token, no request is sent, and the null result then reaches onLinkFailed as a
        // non-URL.
        if (token == null) {
            return null;
        }
        return call(String.format(StringResolver.resolve(context, R.string.video_url), request.url, token));
    }

    @Override
    public int getType() {
        return 100;
    }

    @Override
    protected int getDownloadType() {
        return 1;
    }
}
