/*
 * Adds no behaviour to ExoPlayer's PlayerNotificationManager; its one constructor forwards the
 * channel id, notification id, description adapter and custom action receiver unchanged, so all
 * notification logic is the library's.
 */
package com.valvoria.mus;

import android.content.Context;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

/**
 * The playback notification: the player notification manager for this app's channel, with the
 * app's description adapter and its custom actions (download, close).
 */
public class PlaybackNotificationManager extends PlayerNotificationManager {

    public PlaybackNotificationManager(Context context, String channelId, int notificationId, MediaDescriptionAdapter mediaDescriptionAdapter, CustomActionReceiver customActionReceiver) {
        super(context, channelId, notificationId, mediaDescriptionAdapter, customActionReceiver);
    }
}
