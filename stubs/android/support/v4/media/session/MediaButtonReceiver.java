// Stands in for the support library's MediaButtonReceiver: forwards media-button broadcasts to the app's browser service and turns their key events into session callbacks.
package android.support.v4.media.session;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;

import java.util.List;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent query = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        // With no matching service, or several, nothing happens here; the library throws
        // IllegalStateException.
        if (services.size() == 1) {
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
            context.startService(intent);
        }
    }

    public static KeyEvent handleIntent(MediaSessionCompat session, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            return null;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean playing = session.playbackState != null && session.playbackState.a() == PlaybackStateCompat.STATE_PLAYING;
            // Only play, pause, play/pause, headset hook and stop are mapped here; the library
            // also maps skip, rewind and fast forward.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    session.callback.onPlay();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    session.callback.onPause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (playing) {
                        session.callback.onPause();
                    } else {
                        session.callback.onPlay();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    session.callback.onStop();
                    break;
            }
        }
        return event;
    }
}
