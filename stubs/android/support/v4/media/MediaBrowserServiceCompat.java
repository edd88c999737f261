// Stands in for the support library's MediaBrowserServiceCompat: a browser service whose binder hands the service itself to an in-process MediaBrowserCompat.
package android.support.v4.media;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;

public abstract class MediaBrowserServiceCompat extends Service {
    public static final String SERVICE_INTERFACE = "android.media.browse.MediaBrowserService";

    MediaSessionCompat.Token sessionToken;

    public void setSessionToken(MediaSessionCompat.Token token) {
        // Null and repeat tokens are accepted here; the library throws IllegalArgumentException on
        // null and IllegalStateException on a second set.
        sessionToken = token;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return SERVICE_INTERFACE.equals(intent.getAction()) ? new ServiceBinder() : null;
    }

    public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result);

    class ServiceBinder extends Binder {
        MediaBrowserServiceCompat service() {
            return MediaBrowserServiceCompat.this;
        }
    }

    public static final class BrowserRoot {
        /**
         * The arguments are dropped here; the library keeps rootId and extras and throws on a null
         * rootId.
         */
        public BrowserRoot(String rootId, Bundle extras) {
        }
    }

    public static class Result<T> {
        // sendResult: no browser here asks for children.
        public void b(T result) {
        }
    }
}
