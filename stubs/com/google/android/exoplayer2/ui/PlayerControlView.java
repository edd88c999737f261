// Stands in for ExoPlayer's PlayerControlView: play/pause, repeat and shuffle buttons that show and switch those states of the player it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends LinearLayout {
    private final Button playPauseButton;
    private final Button repeatButton;
    private final Button shuffleButton;
    private Player player;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButtons();
        }

        @Override
        public void a_(int repeatMode) {
            updateButtons();
        }

        @Override
        public void b(boolean shuffleModeEnabled) {
            updateButtons();
        }
    };

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                player.a(!player.n());
            }
        });
        repeatButton = new Button(context);
        repeatButton.setOnClickListener(v -> {
            if (player != null) {
                // Every press cycles off, one and all here, whereas ExoPlayer's view steps only
                // through the repeat modes it was set to toggle and hides the button by default.
                player.b((player.getRepeatMode() + 1) % 3);
            }
        });
        shuffleButton = new Button(context);
        shuffleButton.setOnClickListener(v -> {
            if (player != null) {
                player.b(!player.getShuffleModeEnabled());
            }
        });
        addView(playPauseButton);
        addView(repeatButton);
        addView(shuffleButton);
        updateButtons();
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.b(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.a(playerListener);
        }
        updateButtons();
    }

    private void updateButtons() {
        boolean playing = player != null && player.l() != Player.STATE_IDLE && player.l() != Player.STATE_ENDED && player.n();
        playPauseButton.setText(playing ? "Pause" : "Play");
        int repeatMode = player == null ? Player.REPEAT_MODE_OFF : player.getRepeatMode();
        repeatButton.setText(repeatMode == Player.REPEAT_MODE_OFF ? "Repeat off" : repeatMode == Player.REPEAT_MODE_ONE ? "Repeat one" : "Repeat all");
        shuffleButton.setText(player != null && player.getShuffleModeEnabled() ? "Shuffle on" : "Shuffle off");
    }
}
