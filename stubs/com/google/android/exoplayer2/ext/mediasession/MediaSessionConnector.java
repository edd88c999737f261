// Stands in for ExoPlayer's MediaSessionConnector: puts the player and its preparer behind the session's callback and publishes the player's state to the session.
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    private final MediaSessionCompat mediaSession;
    private Player player;
    private PlaybackPreparer playbackPreparer;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            publishState();
        }

        @Override
        public void b(int reason) {
            publishState();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPrepareFromMediaId(String mediaId, Bundle extras) {
                playbackPreparer.b(mediaId, extras);
            }

            @Override
            public void onPlay() {
                // This only sets play-when-ready, whereas ExoPlayer's connector first asks the
                // preparer to prepare when the player is idle and seeks back when it has ended.
                player.a(true);
            }

            @Override
            public void onPause() {
                player.a(false);
            }

            @Override
            public void onStop() {
                player.d();
            }
        });
    }

    /**
     * The custom action providers are ignored here, whereas ExoPlayer's connector puts their
     * actions on the session.
     */
    public void setPlayer(Player player, PlaybackPreparer playbackPreparer, CustomActionProvider... customActionProviders) {
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        player.a(playerListener);
        publishState();
    }

    private void publishState() {
        int state = PlaybackStateCompat.STATE_NONE;
        switch (player.l()) {
            case Player.STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                state = player.n() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat(state));
    }

    public interface PlaybackPreparer {
        long getSupportedPrepareActions();

        void onPrepare();

        // onPrepareFromMediaId
        void b(String mediaId, Bundle extras);

        // onPrepareFromSearch
        void a(String query, Bundle extras);

        void onPrepareFromUri(Uri uri, Bundle extras);

        String[] getCommands();

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    public interface CustomActionProvider {
    }
}
