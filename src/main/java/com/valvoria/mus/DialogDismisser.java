/*
 * Starts the audio or video download for the item once the progress dialog finishes, and only
 * while that dialog is still showing.
 */
package com.valvoria.mus;

public class DialogDismisser implements Runnable {
    public final ProgressRunnable progressRunnable;

    public DialogDismisser(ProgressRunnable progressRunnable) {
        this.progressRunnable = progressRunnable;
    }

    @Override
    public void run() {
        // A dialog that was already dismissed skips the download entirely.
        if (progressRunnable.dialog.isShowing()) {
            if (progressRunnable.playback)
                progressRunnable.activity.startAudioDownload(progressRunnable.item);
            else
                progressRunnable.activity.startVideoDownload(progressRunnable.item);
            progressRunnable.dialog.dismiss();
        }
    }
}
