// Stands in for the support library's MediaBrowserCompat: binds the browser service in-process, asks it for a root and hands out its session token.
package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaBrowserCompat {
    private final Context context;
    private final ComponentName serviceComponent;
    private final ConnectionCallback callback;
    private final Bundle rootHints;
    private MediaSessionCompat.Token sessionToken;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MediaBrowserServiceCompat service = ((MediaBrowserServiceCompat.ServiceBinder) binder).service();
            if (service.onGetRoot(context.getPackageName(), Process.myUid(), rootHints) == null) {
                context.unbindService(this);
                callback.c();
                return;
            }
            sessionToken = service.sessionToken;
            callback.a();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // No callback runs here; the library calls onConnectionSuspended.
            sessionToken = null;
        }
    };

    public MediaBrowserCompat(Context context, ComponentName serviceComponent, ConnectionCallback callback, Bundle rootHints) {
        this.context = context;
        this.serviceComponent = serviceComponent;
        this.callback = callback;
        this.rootHints = rootHints;
    }

    // connect
    public void a() {
        // Calling this again while bound just binds once more; the library throws
        // IllegalStateException unless the browser is disconnected.
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(serviceComponent);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            callback.c();
        }
    }

    // disconnect
    public void b() {
        context.unbindService(connection);
        sessionToken = null;
    }

    // isConnected
    public boolean c() {
        return sessionToken != null;
    }

    // getSessionToken
    public MediaSessionCompat.Token d() {
        // This returns null when not connected; the library throws IllegalStateException.
        return sessionToken;
    }

    public static class ConnectionCallback {
        // onConnected
        public void a() {
        }

        // onConnectionFailed
        public void c() {
        }
    }

    public static class MediaItem {
    }
}
