/*
 * Draws the source bitmap through a clamped shader into a new ARGB_8888 bitmap of the same size.
 * Only a rounded rectangle inset by margin on every side is filled, so the margin and the cut
 * corners stay transparent.
 */
package com.valvoria.mus;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Thumbnail transform: rounds the corners with the given radius, inside the given margin.
 */
public class RoundedTransform implements com.e.a.ae {
    private final int radius;
    private final int margin;

    public RoundedTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap a(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The shader keeps the source unscaled, so pixels keep their positions. With margin 4 on a
        // 100 by 80 source, the rectangle spans 4,4 to 96,76.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        return output;
    }
}
