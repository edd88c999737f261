/*
 * Runs on a background thread, stepping the dialog from 0 to 100 with 100 ms sleeps (about 10.1
 * s), then posts a DialogDismisser to the UI thread.
 */
package com.valvoria.mus;

import android.app.ProgressDialog;

public class ProgressRunnable implements Runnable {
    public final MainActivity activity;
    public final ProgressDialog dialog;
    public final boolean playback;
    public final DownloadItem item;

    public ProgressRunnable(MainActivity activity, ProgressDialog dialog, boolean playback, DownloadItem item) {
        this.activity = activity;
        this.dialog = dialog;
        this.playback = playback;
        this.item = item;
    }

    @Override
    public void run() {
        for (int i = 0; i <= 100; i++) {
            // Leaving the foreground sets the interrupt flag, which stops further updates and the
            // final post while the loop counts out without sleeping.
            if (!activity.inForeground) {
                Thread.currentThread().interrupt();
            }
            if (!Thread.currentThread().isInterrupted()) {
                dialog.setProgress(i);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!Thread.currentThread().isInterrupted()) {
            activity.runOnUiThread(new DialogDismisser(this));
        }
    }
}
