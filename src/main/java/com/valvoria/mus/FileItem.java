package com.valvoria.mus;

import java.io.File;
import java.io.Serializable;

/**
 * A serializable entry for a file, with a display name, a path and a text whose hash is kept in
 * hash; exists checks the path on disk on each call.
 */
public class FileItem implements Serializable {

    public int hash;
    public boolean selected;
    public boolean hidden;

    public String name;
    public String text;
    public String path;

    public FileItem(String name, String path, String text) {
        // text must be non-null.
        this.hash = text.hashCode();
        this.name = name;
        this.path = path;
        this.text = text;
    }

    public boolean exists() {
        File f = new File(path);
        return f.exists();
    }

    @Override
    public String toString() {
        return (name == null ? "" : name);
    }
}
