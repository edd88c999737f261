/*
 * Builds content URIs whose authority is the package name plus ".files" and whose path is a file's
 * absolute path. It answers them by opening that path read-only, reporting the file's name and
 * size, and looking up a MIME type from the extension. insert, delete and update always throw.
 * Callers pair getUri with grantPermission on the intent that carries the URI.
 */
package com.valvoria.mus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves downloaded files as content:// URIs, which another app may open once the intent grants it
 * read access.
 */
public class FileUriProvider extends ContentProvider {

    public static Uri getUri(Context context, File file) {
        // The path keeps the absolute path unchanged, so for /sdcard/a.mp3 the URI's getPath()
        // returns /sdcard/a.mp3 again in openFile and query.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".files")
                .path(file.getAbsolutePath()).build();
    }

    public static Uri getUri(Context context, String path) {
        return getUri(context, new File(path));
    }

    public static void grantPermission(Intent intent) {
        // This flag covers only the URIs carried in the intent's data or clip data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is not consulted: the file always opens read-only, and a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The projection is not consulted: the cursor always has both columns and one row, even
        // for a missing file, whose length() is 0.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // Without a dot, lastIndexOf returns -1 and the whole name is used; "Song.MP3" is looked
        // up as "mp3". MimeTypeMap returns null for an unknown extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
