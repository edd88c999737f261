/*
 * Fetches audio links: fills the media_url template with the item's URL and requests it without a
 * token. Type 3 and download type 0 are passed with every listener callback.
 */
package com.valvoria.mus;

import android.content.Context;

/**
 * Asks the media endpoint for the item's link. Returns "3" on ApiException and "2" on any other
 * failure.
 */
public class MediaFetchRequest extends BaseRequestTask {

    public MediaFetchRequest(DownloadItem request, Context context, boolean playAfter, ItemListener listener) {
        super(request, context, playAfter, listener);
    }

    @Override
    protected String getUrl() {
        return call(String.format(StringResolver.resolve(context, R.string.media_url), request.url));
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected int getDownloadType() {
        return 0;
    }
}
