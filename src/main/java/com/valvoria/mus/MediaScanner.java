/*
 * Starts a scan of one file from the constructor; with no MIME types and no callback, the scan
 * runs asynchronously and nothing reports when it ends.
 */
package com.valvoria.mus;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a saved file to the media scanner, so media apps list it.
 */
public class MediaScanner {

    public MediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
