// Stands in for the image library's request: fetches and decodes the URL (BitmapFactory), transforms it, and sets it on an ImageView.
package com.e.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class y {
    private final u loader;
    private final String url;
    private ae transformation;
    private boolean centerCrop;
    private boolean fade;
    Object tag;
    private ImageView target;

    y(u loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    public y transform(ae transformation) {
        this.transformation = transformation;
        return this;
    }

    public y centerCrop() {
        centerCrop = true;
        return this;
    }

    public y fade() {
        fade = true;
        return this;
    }

    public y tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Bitmap getBitmap() {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = loader.cache.get(url);
        if (bitmap == null) {
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            loader.cache.put(url, bitmap);
        }
        return transformation != null ? transformation.a(bitmap) : bitmap;
    }

    public void into(ImageView view) {
        target = view;
        loader.targets.put(view, this);
        view.setImageDrawable(null);
        loader.submit(this);
    }

    void deliver(Bitmap bitmap) {
        if (bitmap == null || loader.targets.get(target) != this) {
            return;
        }
        loader.targets.remove(target);
        if (centerCrop) {
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        target.setImageBitmap(bitmap);
        if (fade) {
            target.setAlpha(0f);
            target.animate().alpha(1f).setDuration(200).start();
        }
    }
}
