// Stands in for ExoPlayer's upstream TransferListener (only named in the data source factory's constructor).
package com.google.android.exoplayer2.upstream;

/**
 * Declares none of ExoPlayer's transfer callbacks.
 */
public interface TransferListener {
}
