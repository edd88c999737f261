/*
 * Keeps a SQLite table of downloaded files keyed by URL and type, with each file's path and title.
 * There is one helper per process, obtained through getInstance. addDownload records a file,
 * getPath and isDownloaded look it up, clearPath removes it, and getItems lists the records of one
 * type.
 */
package com.valvoria.mus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The record of downloaded files: one path per url and type (0 audio, 1 video).
 */
public class DownloadManager extends SQLiteOpenHelper {

    private static DownloadManager instance;

    private DownloadManager(Context context) {
        super(context, "downloads.db", null, 1);
    }

    /**
     * Synchronized so that two threads cannot each create a helper. Only the application context
     * is kept, so the static field holds no activity.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE means a second addDownload for the same url and type deletes the old
        // row and inserts one with a new id. The entry therefore moves to the top of getItems'
        // newest-first order.
        db.execSQL("CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, type INTEGER NOT NULL, path TEXT NOT NULL, title TEXT, UNIQUE (url, type) ON CONFLICT REPLACE)");
    }

    /**
     * The database version is fixed at 1, and SQLiteOpenHelper calls onUpgrade only when the
     * version rises, so this method is never reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addDownload(String url, String path, String title, int type) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("type", type);
        values.put("path", path);
        values.put("title", title);
        // SQLiteDatabase.insert reports a failure by returning -1, not by throwing.
        getWritableDatabase().insert("downloads", null, values);
    }

    /**
     * The saved path, or null when nothing is recorded.
     */
    public String getPath(String url, int type) {
        // try-with-resources closes the cursor on every path out of the method, including the
        // return.
        try (Cursor cursor = getReadableDatabase().query("downloads", new String[]{"path"}, "url = ? AND type = ?",
                new String[]{url, String.valueOf(type)}, null, null, null)) {
            // Because (url, type) is unique, at most one row matches; moveToFirst returns false
            // when there are none.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public boolean isDownloaded(String url, int type) {
        return getPath(url, type) != null;
    }

    public void clearPath(String url, int type) {
        getWritableDatabase().delete("downloads", "url = ? AND type = ?", new String[]{url, String.valueOf(type)});
    }

    /**
     * The records of one type, newest first.
     */
    public ArrayList<FileItem> getItems(int type) {
        ArrayList<FileItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("downloads", new String[]{"title", "path", "url"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order: title, path, url.
                items.add(new FileItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return items;
    }
}
