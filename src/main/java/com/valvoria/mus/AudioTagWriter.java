/*
 * Opens the audio file at path with jaudiotagger, sets title, album and artist, optionally adds
 * cover art and a comment, and then writes the changes back into the same file with commit. The
 * constructor keeps nothing from the context.
 */
package com.valvoria.mus;

import android.content.Context;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;

/**
 * Writes title, album, artist, cover art and comment tags into a saved audio file (jaudiotagger).
 */
public class AudioTagWriter {

    public AudioTagWriter(Context context) {
    }

    /**
     * Empty art or an empty comment is left out.
     */
    public void write(String path, String title, String album, String artist, byte[] art, String comment) throws Exception {
        AudioFile audioFile = AudioFileIO.read(new File(path));
        // A file without a tag gets a default one, so the setField calls below always have a
        // target.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.ARTIST, artist);
        // art and comment must not be null: a null array or a null string throws
        // NullPointerException at these checks.
        if (art.length > 0) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(art);
            // The MIME type is always image/png, whatever format the bytes are actually in.
            artwork.setMimeType("image/png");
            // In ID3 picture types, 3 is the front cover.
            artwork.setPictureType(3);
            tag.setField(artwork);
        }
        if (!comment.isEmpty()) {
            tag.setField(FieldKey.COMMENT, comment);
        }
        audioFile.commit();
    }
}
