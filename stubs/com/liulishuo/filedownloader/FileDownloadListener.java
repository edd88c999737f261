// Stands in for the FileDownloader library's listener (com.liulishuo.filedownloader.FileDownloadListener), shrunk names as the app overrides them.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {
    /** pending */
    protected abstract void a(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** started */
    protected void a(BaseDownloadTask task) {
    }

    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    /** progress */
    protected abstract void b(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** blockComplete */
    protected void b(BaseDownloadTask task) {
    }

    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
    }

    /** completed */
    protected abstract void c(BaseDownloadTask task);

    /** paused */
    protected abstract void c(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** warn */
    protected abstract void d(BaseDownloadTask task);
}
