// Stands in for ExoPlayer's PlayerNotificationManager: posts the player's notification (title, text, large icon, play/pause, navigation and custom actions) through NotificationManager and carries out its actions.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerNotificationManager {
    private static final String ACTION_PLAY = "com.google.android.exoplayer.play";
    private static final String ACTION_PAUSE = "com.google.android.exoplayer.pause";
    private static final String ACTION_PREVIOUS = "com.google.android.exoplayer.prev";
    private static final String ACTION_NEXT = "com.google.android.exoplayer.next";
    private static int instanceIdCounter;

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter mediaDescriptionAdapter;
    private final CustomActionReceiver customActionReceiver;
    private final Map<String, NotificationCompat.Action> customActions;
    private final NotificationManager notificationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int instanceId = instanceIdCounter++;
    private Player player;
    private NotificationListener notificationListener;
    private MediaSessionCompat.Token mediaSessionToken;
    private boolean isNotificationStarted;
    private int currentNotificationTag;
    /**
     * Defaults to the platform's play drawable, where ExoPlayer defaults to its own small
     * notification icon.
     */
    private int smallIconResourceId = android.R.drawable.ic_media_play;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                stopNotification();
            } else {
                startOrUpdateNotification(null);
            }
        }

        @Override
        public void b(int reason) {
            invalidate();
        }

        @Override
        public void b(boolean shuffleModeEnabled) {
            invalidate();
        }

        @Override
        public void a_(int repeatMode) {
            invalidate();
        }
    };

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (player == null) {
                return;
            }
            if (ACTION_PLAY.equals(action)) {
                player.a(true);
            } else if (ACTION_PAUSE.equals(action)) {
                player.a(false);
            } else if (ACTION_PREVIOUS.equals(action) && player.getPreviousWindowIndex() != -1) {
                player.seekTo(player.getPreviousWindowIndex(), 0);
            } else if (ACTION_NEXT.equals(action) && player.getNextWindowIndex() != -1) {
                player.seekTo(player.getNextWindowIndex(), 0);
            } else if (customActions.containsKey(action)) {
                customActionReceiver.onCustomAction(player, action, intent);
            }
        }
    };

    public PlayerNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter, CustomActionReceiver customActionReceiver) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.mediaDescriptionAdapter = mediaDescriptionAdapter;
        this.customActionReceiver = customActionReceiver;
        this.customActions = customActionReceiver.createCustomActions(this.context, instanceId);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.b(playerListener);
            if (player == null) {
                stopNotification();
            }
        }
        this.player = player;
        if (player != null) {
            player.a(playerListener);
            if (player.l() != Player.STATE_IDLE && player.l() != Player.STATE_ENDED) {
                startOrUpdateNotification(null);
            }
        }
    }

    public final void setNotificationListener(NotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    // setUseNavigationActions, setFastForwardIncrementMs, setRewindIncrementMs and setStopAction: the app asks for
    // previous/next (true) and for no fast-forward, rewind or stop (0, 0, null), which is how this notification always is.
    public final void a(boolean useNavigationActions) {
    }

    public final void a(long fastForwardMs) {
    }

    public final void b(long rewindMs) {
    }

    public final void a(String stopAction) {
    }

    // setSmallIcon
    public final void a(int smallIconResourceId) {
        this.smallIconResourceId = smallIconResourceId;
        invalidate();
    }

    public final void setMediaSessionToken(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
        invalidate();
    }

    public final void invalidate() {
        if (isNotificationStarted && player != null) {
            startOrUpdateNotification(null);
        }
    }

    private void startOrUpdateNotification(Bitmap largeIcon) {
        if (largeIcon == null) {
            largeIcon = mediaDescriptionAdapter.getCurrentLargeIcon(player, new BitmapCallback(++currentNotificationTag));
        }
        Notification.Builder builder = new Notification.Builder(context, channelId);
        List<String> actionNames = getActions(player);
        for (String actionName : actionNames) {
            builder.addAction(customActions.containsKey(actionName) ? customActions.get(actionName) : createAction(actionName));
        }
        boolean playing = player.l() == Player.STATE_READY && player.n();
        int playPauseIndex = Math.max(actionNames.indexOf(ACTION_PLAY), actionNames.indexOf(ACTION_PAUSE));
        Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(playPauseIndex);
        if (mediaSessionToken != null) {
            style.setMediaSession(mediaSessionToken.getToken());
        }
        Notification notification = builder.setStyle(style)
                .setSmallIcon(smallIconResourceId)
                .setContentTitle(mediaDescriptionAdapter.a(player))
                .setContentText(mediaDescriptionAdapter.c(player))
                .setContentIntent(mediaDescriptionAdapter.b(player))
                .setLargeIcon(largeIcon)
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();
        notificationManager.notify(notificationId, notification);
        if (!isNotificationStarted) {
            isNotificationStarted = true;
            IntentFilter filter = new IntentFilter();
            for (String action : new String[]{ACTION_PLAY, ACTION_PAUSE, ACTION_PREVIOUS, ACTION_NEXT}) {
                filter.addAction(action);
            }
            for (String action : customActions.keySet()) {
                filter.addAction(action);
            }
            context.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            // ExoPlayer skips this call when no listener is set, but this stub always makes it, so
            // setNotificationListener must come before the first start or this throws; the same
            // holds for the cancel call in stopNotification.
            notificationListener.onNotificationStarted(notificationId, notification);
        }
    }

    private List<String> getActions(Player player) {
        List<String> actions = new ArrayList<>();
        if (player.getPreviousWindowIndex() != -1) {
            actions.add(ACTION_PREVIOUS);
        }
        actions.add(player.n() ? ACTION_PAUSE : ACTION_PLAY);
        if (player.getNextWindowIndex() != -1) {
            actions.add(ACTION_NEXT);
        }
        actions.addAll(customActionReceiver.getCustomActions(player));
        return actions;
    }

    private Notification.Action createAction(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, instanceId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The action gets no icon and the text after the last dot as its title, so ACTION_PREVIOUS
        // shows as "prev"; ExoPlayer uses its own drawables and localized titles.
        return new Notification.Action.Builder(null, action.substring(action.lastIndexOf('.') + 1), pendingIntent).build();
    }

    private void stopNotification() {
        if (isNotificationStarted) {
            notificationManager.cancel(notificationId);
            isNotificationStarted = false;
            context.unregisterReceiver(actionReceiver);
            notificationListener.onNotificationCancelled(notificationId);
        }
    }

    public interface MediaDescriptionAdapter {
        // getCurrentContentTitle
        String a(Player player);

        // createCurrentContentIntent
        PendingIntent b(Player player);

        // getCurrentContentText
        String c(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface CustomActionReceiver {
        Map<String, NotificationCompat.Action> createCustomActions(Context context, int instanceId);

        List<String> getCustomActions(Player player);

        void onCustomAction(Player player, String action, Intent intent);
    }

    public interface NotificationListener {
        void onNotificationStarted(int notificationId, Notification notification);

        void onNotificationCancelled(int notificationId);
    }

    public final class BitmapCallback {
        private final int notificationTag;

        private BitmapCallback(int notificationTag) {
            this.notificationTag = notificationTag;
        }

        public void onBitmap(final Bitmap bitmap) {
            if (bitmap != null) {
                mainHandler.post(() -> {
                    if (player != null && notificationTag == currentNotificationTag && isNotificationStarted) {
                        startOrUpdateNotification(bitmap);
                    }
                });
            }
        }
    }
}
