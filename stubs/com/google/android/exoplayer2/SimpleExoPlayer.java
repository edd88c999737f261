// Stands in for ExoPlayer's SimpleExoPlayer: plays a ConcatenatingMediaSource window by window, opening each window's URI to check it can be read; a window ends after its length at 128 kbit/s (sound output is a device, not rebuilt).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Integer> order = new ArrayList<>();
    private final Runnable windowEnded = this::onWindowEnded;
    private ConcatenatingMediaSource mediaSource;
    private int state = STATE_IDLE;
    private int window;
    private int repeatMode = REPEAT_MODE_OFF;
    private int loadId;
    private boolean playWhenReady;
    private boolean shuffleModeEnabled;
    private boolean running;
    private long positionMs;
    private long startedAt;
    private long durationMs = -1;

    SimpleExoPlayer() {
    }

    @Override
    public void a(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void b(EventListener listener) {
        listeners.remove(listener);
    }

    // Sound output is not rebuilt, so there is no volume to set.
    public void setVolume(float volume) {
    }

    public void prepare(ConcatenatingMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        order.clear();
        window = 0;
        positionMs = 0;
        startedAt = SystemClock.uptimeMillis();
        setState(STATE_BUFFERING);
        load();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // With no media source this stub throws for any index, whereas ExoPlayer rejects only a
        // negative index or one past the window count of a non-empty timeline.
        if (mediaSource == null || windowIndex < 0 || windowIndex >= mediaSource.e()) {
            throw new IllegalStateException("Illegal seek position: " + windowIndex);
        }
        moveTo(windowIndex, positionMs, DISCONTINUITY_REASON_SEEK);
    }

    @Override
    public int l() {
        return state;
    }

    @Override
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updateClock();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public boolean n() {
        return playWhenReady;
    }

    @Override
    public int t() {
        return window;
    }

    // hasNext: whether a window follows the current one in play order (wrapping under REPEAT_MODE_ALL)
    public boolean c() {
        return step(1) != -1;
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        if (this.shuffleModeEnabled != shuffleModeEnabled) {
            this.shuffleModeEnabled = shuffleModeEnabled;
            order.clear();
            for (EventListener listener : listeners) {
                listener.b(shuffleModeEnabled);
            }
        }
    }

    @Override
    public void b(int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            for (EventListener listener : listeners) {
                listener.a_(repeatMode);
            }
        }
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return shuffleModeEnabled;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void d() {
        c(false);
    }

    // stop(reset)
    public void c(boolean reset) {
        loadId++;
        if (reset) {
            mediaSource = null;
            window = 0;
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    // release
    public void E() {
        loadId++;
        listeners.clear();
        state = STATE_IDLE;
        updateClock();
    }

    @Override
    public long getCurrentPosition() {
        return running ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }

    @Override
    public int getNextWindowIndex() {
        return step(1);
    }

    @Override
    public int getPreviousWindowIndex() {
        return step(-1);
    }

    // The window delta places away in play order (shuffled when shuffle is on), wrapping under REPEAT_MODE_ALL; -1 if none.
    private int step(int delta) {
        int count = mediaSource == null ? 0 : mediaSource.e();
        if (order.size() != count) {
            order.clear();
            for (int i = 0; i < count; i++) {
                order.add(i);
            }
            if (shuffleModeEnabled) {
                // The order is redrawn here whenever shuffle is switched or the window count
                // changes, whereas ExoPlayer keeps the media source's own shuffle order across
                // toggles.
                Collections.shuffle(order);
            }
        }
        int i = order.indexOf(window) + delta;
        if (i >= 0 && i < count) {
            return order.get(i);
        }
        return repeatMode == REPEAT_MODE_ALL && count > 0 ? order.get((i + count) % count) : -1;
    }

    private void onWindowEnded() {
        int next = repeatMode == REPEAT_MODE_ONE ? window : step(1);
        if (next == -1) {
            setState(STATE_ENDED);
        } else {
            moveTo(next, 0, DISCONTINUITY_REASON_PERIOD_TRANSITION);
        }
    }

    private void moveTo(int windowIndex, long positionMs, int reason) {
        window = windowIndex;
        this.positionMs = positionMs;
        startedAt = SystemClock.uptimeMillis();
        for (EventListener listener : listeners) {
            listener.b(reason);
        }
        if (state != STATE_IDLE) {
            setState(STATE_BUFFERING);
            load();
        }
    }

    // Opens the current window's source off the main thread; ready when it can be read, otherwise idle with an ExoPlaybackException.
    private void load() {
        final int id = ++loadId;
        final ExtractorMediaSource source = mediaSource.getMediaSource(window);
        new Thread(() -> {
            try {
                long length = source.load();
                handler.post(() -> {
                    if (id == loadId) {
                        durationMs = length > 0 ? length * 8 / 128 : -1;
                        setState(STATE_READY);
                    }
                });
            } catch (IOException e) {
                handler.post(() -> {
                    if (id == loadId) {
                        setState(STATE_IDLE);
                        ExoPlaybackException error = new ExoPlaybackException(e);
                        for (EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    }
                });
            }
        }).start();
    }

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            updateClock();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    // Keeps the position clock running only while ready and playing, and times the window's end.
    private void updateClock() {
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        running = state == STATE_READY && playWhenReady;
        handler.removeCallbacks(windowEnded);
        if (running && durationMs >= 0) {
            handler.postDelayed(windowEnded, Math.max(0, durationMs - positionMs));
        }
    }
}
