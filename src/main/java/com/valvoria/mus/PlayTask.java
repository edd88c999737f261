/*
 * Keeps all of ConfigLoader's behaviour and constructor arguments and overrides only getType.
 */
package com.valvoria.mus;

import android.content.Context;

/**
 * The audio link request on its own: ConfigLoader's request, reported as type 100.
 */
public class PlayTask extends ConfigLoader {

    public PlayTask(DownloadItem request, Context context, boolean playAfter, ItemListener listener) {
        super(request, context, playAfter, listener);
    }

    @Override
    public int getType() {
        return 100;
    }
}
