/*
 * Writes tags to a saved audio file only when writeTags is set. Title and artist come from the
 * item's title, the album comes from a fixed resource, and the item's thumbnail becomes PNG art.
 * All of it goes to AudioTagWriter. normalize is static and is used here only when normalizeText
 * is set.
 */
package com.valvoria.mus;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Normalizer;

/**
 * Post-processing of a saved audio file: tags it with the track's title and artist, taken from the
 * title as "artist separator title" when the separator occurs once, and with its cover art.
 */
public class TextNormalizer {

    private DownloadItem task;
    private File file;
    private Context context;
    private boolean normalizeText;
    private boolean writeTags;

    public TextNormalizer(DownloadItem task, File file, Context context, boolean normalizeText, boolean writeTags) {
        this.task = task;
        this.file = file;
        this.context = context;
        this.normalizeText = normalizeText;
        this.writeTags = writeTags;
    }

    /**
     * Composed Unicode with control characters and the characters file names reject turned into
     * spaces, runs of spaces collapsed and the ends trimmed.
     */
    public static String normalize(String text) {
        // NFC runs first, so characters are composed before the filters apply. Inside the
        // character class, | is a literal. For example, "a:b\tc" becomes "a b c".
        return Normalizer.normalize(text, Normalizer.Form.NFC)
                .replaceAll("[\\p{Cntrl}|?*<\":>/\\\\]", " ").replaceAll("\\s+", " ").trim();
    }

    public void process() throws Exception {
        if (!writeTags) return;
        String separator = StringResolver.resolve(context, R.string.AloneShenglanDistricts);
        String album = StringResolver.resolve(context, R.string.AuthorWestPesantren);
        String title = task.title.trim();
        // Without exactly one separator, the artist falls back to the album text and the whole
        // trimmed title is kept.
        String artist = album;
        // countMatches looks for the separator literally on the untrimmed title, while split
        // treats it as a regular expression. For "X<sep>Y", the artist is X and the title is Y.
        if (StringUtils.countMatches(task.title, separator) == 1) {
            String[] names = task.title.split(separator);
            title = names[1].trim();
            artist = names[0].trim();
        }
        if (normalizeText) {
            title = normalize(title);
            artist = normalize(artist);
        }

        ByteArrayOutputStream art = new ByteArrayOutputStream();
        Bitmap albumArt = ImageLoader.getInstance(context).load(task.thumbnailUrl).getBitmap();
        // Without a bitmap, the art passed on is an empty byte array, not null.
        if (albumArt != null) {
            albumArt.compress(Bitmap.CompressFormat.PNG, 100, art);
        }
        new AudioTagWriter(context).write(file.getAbsolutePath(), title, album, artist, art.toByteArray(), StringResolver.emptyValue());
    }
}
