package com.valvoria.mus;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A serializable record for one media entry that holds its metadata, download state and cached
 * audio and video files. Type 0 means audio and type 1 means video. getFile prefers a cached file
 * that still exists; otherwise it asks DownloadManager for the path and caches the file when it is
 * on disk. getDurationLabel turns durationMillis into a clock-style label.
 */
public class DownloadItem implements Serializable {
    /**
     * Set from url.hashCode(), so items with equal urls get equal ids.
     */
    public int idHash;

    public String title;
    public String uploader;
    public String thumbnailUrl;
    public String path;
    public String url;
    public boolean audioDownloaded;
    public boolean videoDownloaded;
    public String durationText;

    public int trackType;

    public String downloadUrl = null;
    public int downloadCount = 0;
    public int audioProgress = 0;
    public int videoProgress = 0;
    public int errorCount = 0;
    public int audioState = 0;
    public int videoState = 0;
    public int playState = 0;

    public String statusNote = null;
    /**
     * Kept free of duplicates by addFlag.
     */
    public ArrayList<Integer> flags = new ArrayList<>();

    /**
     * -1 means the duration is unknown; see getDurationLabel.
     */
    public long durationMillis = -1;
    public File audioFile;
    public File videoFile;

    public String viewCount = "";
    public String likeCount = "";

    public DownloadItem(Context context, String title, String uploader, String thumbnailUrl, String path, String url, boolean audioDownloaded, boolean videoDownloaded) {
        // A null url throws here.
        this.idHash = url.hashCode();

        this.title = title;
        this.uploader = uploader;
        this.thumbnailUrl = thumbnailUrl;
        this.path = path;
        this.url = url;
        this.audioDownloaded = audioDownloaded;
        this.videoDownloaded = videoDownloaded;
    }

    public void addFlag(int flag) {
        // Checked with Integer.equals, so each flag value is stored at most once.
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
    }

    public void clearFlags() {
        // Replaces the list instead of clearing it, so a reference to the old list held elsewhere
        // keeps its contents.
        flags = new ArrayList<>();
    }

    public String getDurationLabel(Context context) {
        // -1 means there is no duration, so durationText or a resource default is shown instead.
        if (durationMillis == -1) {
            if (durationText != null) {
                return durationText;
            } else {
                return StringResolver.resolve(context, R.string.MaleHenceBasukiTourism);
            }
        }

        // Starts at today's midnight, then sets SECOND to the total whole seconds. The lenient
        // Calendar carries the overflow into minutes and hours: 125000 ms gives 125 s, which is
        // 00:02:05.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, (int) (durationMillis / 1000));

        // The first format is used only above 3600000 ms. Exactly one hour uses the second format.
        String format = StringResolver.resolve(context, durationMillis > (3600 * 1000) ? R.string.HistoryeditPatronAdministrationedit : R.string.SurabayaBilingualSuraya);

        // Locale.US keeps the digits in ASCII.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        return formatter.format(cal.getTime());
    }

    public String getFilePath(Context context, int type) {
        File file = getFile(context, type);

        if (file != null) {
            return file.getAbsolutePath();
        }

        return null;
    }

    public File getFile(Context context, int type) {
        try {
            // The cached files are used only for type 0 or 1 and only while they still exist;
            // anything else goes to DownloadManager.
            if ((type == 0) && (audioFile != null) && audioFile.exists()) {
                return audioFile;
            } else if ((type == 1) && (videoFile != null) && videoFile.exists()) {
                return videoFile;
            }

            // If getPath returns null, new File throws, and the catch returns null.
            String path = DownloadManager.getInstance(context).getPath(url, type);
            File file = new File(path);

            if (file.exists()) {
                // The file is cached only when it exists, so a missing file is looked up again on
                // the next call.
                setFile(file, type);
            } else {
                return null;
            }

            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void setFile(File file, int type) {
        // Any type other than 0 is stored as video.
        if (type == 0) {
            audioFile = file;
        } else {
            videoFile = file;
        }
    }

    public boolean isAudioDownloaded() {
        // Reports the flag given at construction, without checking the disk; getFile checks the
        // disk.
        return audioDownloaded;
    }

    public boolean isVideoDownloaded() {
        return videoDownloaded;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getDisplayPath(Context context) {
        // path must be non-null. The prefix resource is added only when path does not already
        // start with the other resource string.
        if (!path.startsWith(StringResolver.resolve(context, R.string.AlthoughPastGeographiaAncient))) {
            return StringResolver.resolve(context, R.string.PracticeModernistGajahMastersIsolated) + path;
        }

        return path;
    }
}
