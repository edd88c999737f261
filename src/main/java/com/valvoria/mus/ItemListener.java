package com.valvoria.mus;

/**
 * Callbacks that report a DownloadItem being changed, updated or selected.
 */
public interface ItemListener {
    void onItemChanged(DownloadItem item, boolean isCreator, int position, String message, int errorCode);

    void onItemUpdated(DownloadItem item, boolean isCreator, String message, int status, int total);

    void onItemSelected(DownloadItem item, boolean isCreator, int total);
}
