// Stands in for the support library's MediaControllerCompat: talks directly to the in-process MediaSessionCompat its token belongs to.
package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;
import java.util.WeakHashMap;

public final class MediaControllerCompat {
    private static final Map<Activity, MediaControllerCompat> controllers = new WeakHashMap<>();
    private final MediaSessionCompat session;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) throws RemoteException {
        session = token.owner;
    }

    public static void setMediaController(Activity activity, MediaControllerCompat controller) {
        controllers.put(activity, controller);
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        return controllers.get(activity);
    }

    // registerCallback
    public void a(Callback callback) {
        // Callbacks here always run on the main looper, and null is accepted; the library uses a
        // handler for the calling thread and rejects null.
        session.controllerCallbacks.add(callback);
    }

    // getTransportControls
    public TransportControls a() {
        return new TransportControls(session);
    }

    public abstract static class Callback {
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }
    }

    public static final class TransportControls {
        private final MediaSessionCompat session;

        TransportControls(MediaSessionCompat session) {
            this.session = session;
        }

        // prepareFromMediaId
        public void a(final String mediaId, final Bundle extras) {
            session.handler.post(() -> session.callback.onPrepareFromMediaId(mediaId, extras));
        }
    }
}
