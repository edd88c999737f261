// Stands in for the shrunk AdinCube banner view: an empty view, since no ad is served.
package com.adincube.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {
    public e_2(Context context) {
        super(context);
    }
}
