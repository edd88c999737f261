// Stands in for the image library's bitmap transformation.
package com.e.a;

import android.graphics.Bitmap;

public interface ae {
    Bitmap a(Bitmap source);
}
