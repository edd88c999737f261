package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An AsyncTask that downloads a URL into a fixed file name in the storage directory and reports
 * through DownloadListener. onPreExecute calls onStarted. doInBackground runs download, which
 * streams 1 KB chunks and publishes percentage progress. onPostExecute calls onDownloaded with the
 * file when the result is 0 and onFailed otherwise. A resource URL is used instead when url is
 * null or empty, or when the server answers 404.
 */
public class FileDownloader extends AsyncTask {

    private DownloadListener listener;
    private Context context;
    /**
     * Set only once the storage directory exists; passed to onDownloaded.
     */
    private File outputFile;
    private String url;

    @Override
    protected Object doInBackground(Object[] params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // download always returns an Integer, so the cast holds.
        reportResult((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        reportProgress((Integer[]) values);
    }

    public interface DownloadListener {
        void onStarted();

        void onProgress(int percent);

        void onDownloaded(File file);

        void onFailed();
    }

    public FileDownloader(Context context, String url, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        listener.onStarted();
        super.onPreExecute();
    }

    protected Integer download(Object... params) {
        int result = -1;
        int totalSize;
        long downloadedSize;
        InputStream in;
        FileOutputStream out;
        byte[] buffer;
        int bufferLength;
        int progress = -1;

        try {
            URL url1 = new URL(url != null && !url.isEmpty() ? url : StringResolver.resolve(context, R.string.HoldLongmansMountainousCountrysBatik));
            HttpURLConnection c = (HttpURLConnection) url1.openConnection();
            c.setRequestMethod(StringResolver.resolve(context, R.string.TraceDuringDynastyInhabitantsIslands));
            c.setDoOutput(true);
            c.connect();

            // getResponseCode sends the request. On a 404 a new connection to the resource URL is
            // opened and connects when getInputStream is called below.
            if (c.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                c.disconnect();
                url1 = new URL(StringResolver.resolve(context, R.string.HoldLongmansMountainousCountrysBatik));
                c = (HttpURLConnection) url1.openConnection();
            }

            File outputDir = MainActivity.getStorageDir(context);

            // When no storage directory is available nothing is written and result stays -1.
            if (outputDir != null) {
                String path = outputDir.getAbsolutePath();
                File file = new File(path);
                // The mkdirs result is ignored; if the directory cannot be made, FileOutputStream
                // throws and the result is -1.
                file.mkdirs();

                // The same file name is used on every run, so an earlier download there is
                // overwritten.
                outputFile = new File(file, StringResolver.resolve(context, R.string.CoordinatesThirtyeightSaidEvidencePatrick));

                out = new FileOutputStream(outputFile);

                in = c.getInputStream();

                // getContentLength returns -1 when the length is unknown.
                totalSize = c.getContentLength();
                downloadedSize = 0;

                buffer = new byte[1024];

                while ((bufferLength = in.read(buffer)) != -1) {
                    downloadedSize += bufferLength;

                    // report progress in percent
                    int newProgress = (int) (downloadedSize * 100 / (long) totalSize);

                    // Progress is published only when the whole percent changes, which limits
                    // calls to about one per percent.
                    if (progress != newProgress && totalSize > 0) {
                        publishProgress(new Integer[]{newProgress});
                    }

                    progress = newProgress;

                    out.write(buffer, 0, bufferLength);
                }

                out.close();
                in.close();
                result = 0;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }

        return result;
    }

    protected void reportResult(Integer result) {
        if (result == 0) {
            listener.onDownloaded(outputFile);
        } else {
            listener.onFailed();
        }
    }

    protected void reportProgress(Integer... values) {
        // values[0] is the percent from publishProgress.
        listener.onProgress(values[0]);
        super.onProgressUpdate(values);
    }
}
