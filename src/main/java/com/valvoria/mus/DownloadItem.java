package com.valvoria.mus;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DownloadItem implements Serializable {
    public int idHash;

    public String title;
    public String subtitle;
    public String album;
    public String path;
    public String url;
    public boolean downloaded;
    public boolean favorite;
    public String customTitle;

    public int trackType;

    public String displayName = null;
    public int downloadCount = 0;
    public int playCount = 0;
    public int lastPlayed = 0;
    public int errorCount = 0;
    public int maxRetries = 0;
    public int priority = 0;
    public int sortOrder = 0;

    public String sourceName = null;
    public ArrayList<Integer> flags = new ArrayList<>();

    public long timestamp = -1;
    public File primaryFile;
    public File secondaryFile;

    public String genre = "";
    public String year = "";

    public DownloadItem(Context context, String title, String subtitle, String album, String path, String url, boolean isLiterature, boolean isPinned) {
        // idHash is derived from url, so url must not be null.
        this.idHash = url.hashCode();

        this.title = title;
        this.subtitle = subtitle;
        this.album = album;
        this.path = path;
        this.url = url;
        this.downloaded = isLiterature;
        this.favorite = isPinned;
    }

    public void addFlag(int flag) {
        if (!flags.contains(flag)) {
            flags.add(flag);
        }
    }

    public void clearFlags() {
        flags = new ArrayList<>();
    }

    public String getDateLabel(Context context) {
        // -1 means there is no duration, so customTitle or a resource default is shown instead.
        if (timestamp == -1) {
            if (customTitle != null) {
                return customTitle;
            } else {
                return StringResolver.resolve(context, R.string.MaleHenceBasukiTourism);
            }
        }

        // Starts from today's midnight and puts the elapsed seconds into the seconds field,
        // letting the lenient Calendar carry into minutes and hours. For example, 3,725,000 ms
        // becomes 3725 s and is shown as 01:02:05.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, (int) (timestamp / 1000));

        // Values above 3,600,000 ms (one hour) use the first format, all others the second.
        String format = StringResolver.resolve(context, timestamp > (3600 * 1000) ? R.string.HistoryeditPatronAdministrationedit : R.string.SurabayaBilingualSuraya);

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
            // Types 0 and 1 check their cached file first. A file found on disk is cached for next
            // time, and a missing one gives null.
            if ((type == 0) && (primaryFile != null) && primaryFile.exists()) {
                return primaryFile;
            } else if ((type == 1) && (secondaryFile != null) && secondaryFile.exists()) {
                return secondaryFile;
            }

            String path = DownloadManager.getInstance(context).getPath(url, type);
            File file = new File(path);

            if (file.exists()) {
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
        // Any type other than 0 is stored as the secondary file.
        if (type == 0) {
            primaryFile = file;
        } else {
            secondaryFile = file;
        }
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public String getDisplayPath(Context context) {
        // A path that does not start with the resource prefix gets the other resource string
        // prepended.
        if (!path.startsWith(StringResolver.resolve(context, R.string.AlthoughPastGeographiaAncient))) {
            return StringResolver.resolve(context, R.string.PracticeModernistGajahMastersIsolated) + path;
        }

        return path;
    }
}
