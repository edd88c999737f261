// Stands in for the FileDownloader library's download task (com.liulishuo.filedownloader.BaseDownloadTask), shrunk names as the app calls them.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseDownloadTask implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private String path;
    private FileDownloadListener listener;
    private int callbackProgressTimes;
    private int autoRetryTimes;
    private volatile boolean running;
    private volatile int speed;
    private int soFar;
    private int total;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    /** setCallbackProgressTimes */
    public BaseDownloadTask a(int times) {
        callbackProgressTimes = times;
        return this;
    }

    /** setAutoRetryTimes */
    public BaseDownloadTask b(int times) {
        autoRetryTimes = times;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** start: callbacks arrive on the main thread, as the library delivers them. */
    public void c() {
        running = true;
        handler.post(() -> listener.a(this, 0, 0));
        new Thread(this).start();
    }

    /** pause: stops the transfer; true if it was running. */
    public boolean d() {
        boolean wasRunning = running;
        running = false;
        return wasRunning;
    }

    /** getSpeed, in bytes per second */
    public int r() {
        // FileDownloader's getSpeed reports KB/s, not this byte rate; for example, 512000 bytes in
        // 2000 ms gives 256000 here.
        return speed;
    }

    @Override
    public void run() {
        handler.post(() -> listener.a(this));
        for (int retrying = 1; ; retrying++) {
            try {
                download();
                return;
            } catch (Throwable e) {
                if (!running) {
                    paused();
                } else if (retrying <= autoRetryTimes && !(e instanceof com.liulishuo.filedownloader.e.d)) {
                    final int times = retrying, bytes = soFar;
                    handler.post(() -> listener.retry(this, e, times, bytes));
                    continue;
                } else {
                    running = false;
                    handler.post(() -> listener.error(this, e));
                }
                return;
            }
        }
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // Every attempt, retries included, starts again at byte 0 and rewrites the file, and
            // connected always reports isContinue false; FileDownloader resumes a partial file
            // with a range request.
            soFar = 0;
            total = connection.getContentLength();
            final String etag = connection.getHeaderField("ETag");
            final int length = total;
            handler.post(() -> listener.connected(this, etag, false, 0, length));

            File file = new File(path);
            long free = file.getParentFile().getUsableSpace();
            if (total > free) {
                throw new com.liulishuo.filedownloader.e.d(free, total);
            }
            int step = callbackProgressTimes > 0 && total > 0 ? Math.max(1, total / callbackProgressTimes) : 1;
            int next = step;
            long start = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while (running && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    speed = (int) (soFar * 1000L / Math.max(1, System.currentTimeMillis() - start));
                    if (soFar >= next || soFar == total) {
                        next = soFar + step;
                        final int bytes = soFar;
                        handler.post(() -> listener.b(this, bytes, length));
                    }
                }
            }
            if (!running) {
                paused();
                return;
            }
            running = false;
            handler.post(() -> listener.b(this));
            handler.post(() -> listener.c(this));
        } finally {
            connection.disconnect();
        }
    }

    private void paused() {
        final int bytes = soFar, length = total;
        handler.post(() -> listener.c(this, bytes, length));
    }
}
