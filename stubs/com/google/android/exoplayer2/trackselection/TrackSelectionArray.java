// Stands in for ExoPlayer's TrackSelectionArray (only named in the listener's onTracksChanged).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
