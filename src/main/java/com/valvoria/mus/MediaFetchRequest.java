package com.valvoria.mus;

import android.content.Context;

/**
 * Asks the media endpoint for the item's link. Returns "3" on ApiException and "2" on any other
 * failure.
 */
public class MediaFetchRequest extends BaseRequestTask {

    public MediaFetchRequest(DownloadItem request, Context context, boolean priority, ItemListener listener) {
        super(request, context, priority, listener);
    }

    @Override
    protected String getUrl() {
        try {
            return ApiClient.call(String.format(StringResolver.resolve(context, R.string.media_url), request.url));
        } catch (ApiClient.ApiException ae) {
            com.google.a.a.a.a.a.a_2.a(ae);
            return "3";
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
            return "2";
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
