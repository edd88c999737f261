// Stands in for the image library's loader: loads a URL into a Bitmap off the main thread; pauses and resumes requests by tag.
package com.e.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class u {
    final LruCache<String, Bitmap> cache = new LruCache<>(64);
    final Map<ImageView, y> targets = new WeakHashMap<>();
    private final Set<Object> pausedTags = new HashSet<>();
    private final List<y> paused = new ArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public u(Context context) {
    }

    public y load(String url) {
        return new y(this, url);
    }

    public void a(Object tag) {
        pausedTags.add(tag);
    }

    public void b(Object tag) {
        pausedTags.remove(tag);
        for (y request : new ArrayList<>(paused)) {
            if (tag.equals(request.tag)) {
                paused.remove(request);
                submit(request);
            }
        }
    }

    void submit(final y request) {
        if (request.tag != null && pausedTags.contains(request.tag)) {
            paused.add(request);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = request.getBitmap();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliver(bitmap);
                    }
                });
            }
        });
    }
}
