// Stands in for the support library's MediaSessionCompat: a framework MediaSession plus in-process delivery of transport controls to the Callback and of playback states to registered controllers.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaSessionCompat {
    final MediaSession session;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<MediaControllerCompat.Callback> controllerCallbacks = new CopyOnWriteArrayList<>();
    private final Token token;
    Callback callback;
    PlaybackStateCompat playbackState;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
        token = new Token(this);
    }

    public Token getSessionToken() {
        return token;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // setActive
    public void a(boolean active) {
        session.setActive(active);
    }

    // release
    public void a() {
        controllerCallbacks.clear();
        session.release();
    }

    public void setPlaybackState(final PlaybackStateCompat state) {
        playbackState = state;
        // Only the state number reaches the framework session; the position is unknown and the
        // speed is 1.
        session.setPlaybackState(new PlaybackState.Builder().setState(state.a(), PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f).build());
        for (final MediaControllerCompat.Callback controllerCallback : controllerCallbacks) {
            handler.post(() -> controllerCallback.onPlaybackStateChanged(state));
        }
    }

    public abstract static class Callback {
        public void onPrepareFromMediaId(String mediaId, Bundle extras) {
        }

        public void onPlay() {
        }

        public void onPause() {
        }

        public void onStop() {
        }
    }

    public static final class Token {
        final MediaSessionCompat owner;

        Token(MediaSessionCompat owner) {
            this.owner = owner;
        }

        public MediaSession.Token getToken() {
            return owner.session.getSessionToken();
        }
    }
}
