/*
 * Each Bundle must carry an id, a download type and a task type, under keys read from string
 * resources. The progress and failure codes add further entries. A result code that is not in the
 * switch produces no listener call. data must not be null, because the first getInt dereferences
 * it.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.io.File;

/**
 * Turns the result codes DownloadService sends into calls on the listener, on the handler's thread.
 */
public class DownloadResultReceiver extends ResultReceiver {

    public interface Listener {
        void onDownloadQueued(int id, int downloadType, int taskType);

        void onDownloadError(int id, int downloadType);

        void onDownloadResult(int id, DownloadItem item, boolean outOfSpace, int downloadType, int taskType);

        void onDownloadProgress(int id, int progress, File file, int downloadType, DownloadItem item);

        void onDownloadReset(int id, int downloadType);
    }

    private Context context;
    private Listener listener;

    public DownloadResultReceiver(Handler handler, Context context, Listener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        // The sender must put its values under the same resolved resource strings; a missing key
        // makes getInt return 0 rather than throw.
        int id = data.getInt(StringResolver.resolve(context, R.string.IsolatedCoedesLakshmanaRamaArea));
        int type = data.getInt(StringResolver.resolve(context, R.string.UseSouthcentralHighwayKong));
        int taskType = data.getInt(StringResolver.resolve(context, R.string.DoiscienceHopeCarts));
        switch (resultCode) {
            case 8366:
                // Queued: the service took the request.
                listener.onDownloadQueued(id, type, taskType);
                break;
            case 8322:
                // Failed and restarted once.
                listener.onDownloadError(id, type);
                break;
            // The item's key here is the literal "track", unlike every other key in this method,
            // which comes from resources; a missing entry passes a null item.
            case 8333:
                // Given up; the flag tells an out-of-space failure.
                listener.onDownloadResult(id, (DownloadItem) data.getSerializable("track"),
                        data.getBoolean(StringResolver.resolve(context, R.string.CathayShoresAboveResiLegends)), type, taskType);
                break;
            // getSerializable returns null when an entry is absent, so the listener has to accept
            // a null file.
            case 8344:
                // Progress; the file is present only once the download completed.
                listener.onDownloadProgress(id, data.getInt(StringResolver.resolve(context, R.string.ConflictJvgIndias)),
                        (File) data.getSerializable(StringResolver.resolve(context, R.string.AdherentsMeetWereGibbon)), type,
                        (DownloadItem) data.getSerializable(StringResolver.resolve(context, R.string.MahayanaYearsEthnicitiesDevelopmentStarting)));
                break;
            case 8377:
                // Cancelled.
                listener.onDownloadReset(id, type);
                break;
        }
    }
}
