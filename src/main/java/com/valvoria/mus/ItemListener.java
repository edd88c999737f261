package com.valvoria.mus;

/**
 * Callbacks of a link request for a DownloadItem: the link failed, was received or was requested.
 */
public interface ItemListener {
    void onLinkFailed(DownloadItem item, boolean playAfter, int taskType, String result, int downloadType);

    void onLinkReceived(DownloadItem item, boolean playAfter, String link, int downloadType, int taskType);

    void onLinkRequested(DownloadItem item, boolean playAfter, int downloadType);
}
