/*
 * Keeps one com.e.a.u for the process, created lazily from the application context, and wraps it
 * in a chainable builder. with makes a wrapper, load stores the result of loader.load(url), and
 * transform, centerCrop, fade and placeholder forward to that stored request until into ends the
 * chain. load has to come first, because every other method uses request.
 */
package com.valvoria.mus;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds the one image library instance for the app and builds the thumbnail requests of the
 * list rows on it.
 */
public class ImageLoader {
    /**
     * Shared by every wrapper and created on the first getInstance call.
     */
    private static com.e.a.u instance;
    private final com.e.a.u loader;
    /**
     * The pending request; null until load is called.
     */
    private com.e.a.y request;

    private ImageLoader(com.e.a.u loader) {
        this.loader = loader;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized com.e.a.u getInstance(Context context) {
        if (instance == null) {
            instance = new com.e.a.u(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each call makes a new wrapper around the shared instance, so two chains never share a
     * pending request.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(getInstance(context));
    }

    public ImageLoader load(String url) {
        request = loader.load(url);
        return this;
    }

    /**
     * Each forwarding method returns this so calls can chain; called before load, it throws
     * NullPointerException on the null request.
     */
    public ImageLoader transform(RoundedTransform transform) {
        request.transform(transform);
        return this;
    }

    public ImageLoader centerCrop() {
        request.centerCrop();
        return this;
    }

    public ImageLoader fade() {
        request.fade();
        return this;
    }

    /**
     * The string is the request's tag: the list's scroll listener pauses and resumes the
     * requests under the same string.
     */
    public ImageLoader placeholder(String tag) {
        request.tag(tag);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
