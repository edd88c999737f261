// Stands in for the support library's PlaybackStateCompat: the session's playback state number.
package android.support.v4.media.session;

public final class PlaybackStateCompat {
    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING = 6;

    private final int state;

    /**
     * The library has no public constructor; its states come from its Builder.
     */
    public PlaybackStateCompat(int state) {
        this.state = state;
    }

    // getState
    public int a() {
        return state;
    }
}
