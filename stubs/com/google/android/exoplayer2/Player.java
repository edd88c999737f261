// Stands in for ExoPlayer's Player: state and repeat constants, the listener and the calls the notification, session and control view make.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    // addListener
    void a(EventListener listener);

    // removeListener
    void b(EventListener listener);

    // getPlaybackState
    int l();

    // setPlayWhenReady
    void a(boolean playWhenReady);

    // getPlayWhenReady
    boolean n();

    // getCurrentWindowIndex
    int t();

    // stop
    void d();

    // setShuffleModeEnabled
    void b(boolean shuffleModeEnabled);

    boolean getShuffleModeEnabled();

    // setRepeatMode
    void b(int repeatMode);

    int getRepeatMode();

    void seekTo(int windowIndex, long positionMs);

    long getCurrentPosition();

    int getNextWindowIndex();

    int getPreviousWindowIndex();

    interface EventListener {
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        // onRepeatModeChanged
        default void a_(int repeatMode) {
        }

        // onShuffleModeEnabledChanged
        default void b(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        // onPositionDiscontinuity
        default void b(int reason) {
        }
    }
}
