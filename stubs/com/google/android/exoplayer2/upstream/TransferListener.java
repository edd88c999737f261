// Stands in for ExoPlayer's upstream TransferListener: told when a data source starts and ends a transfer.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public interface TransferListener {
    void onTransferStart(DataSource source, Uri uri);

    void onTransferEnd(DataSource source);
}
