// Stands in for ExoPlayer's ConcatenatingMediaSource: the player's windows, in order.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource {
    private final List<ExtractorMediaSource> sources = new ArrayList<>();

    public void addMediaSource(ExtractorMediaSource source) {
        sources.add(source);
    }

    // removeMediaSource
    public void a(int index) {
        // Removing a window here sends the player no timeline update, unlike ExoPlayer, where the
        // player is told the timeline changed.
        sources.remove(index);
    }

    // clear
    public void d() {
        sources.clear();
    }

    // getSize
    public int e() {
        return sources.size();
    }

    public ExtractorMediaSource getMediaSource(int index) {
        return sources.get(index);
    }
}
