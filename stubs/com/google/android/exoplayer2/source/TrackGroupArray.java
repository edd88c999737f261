// Stands in for ExoPlayer's TrackGroupArray (only named in the listener's onTracksChanged).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
