/*
 * Reserves height pixels below every row through getItemOffsets, and onDraw paints a grey_400
 * rectangle into that gap under each visible child except the last. height is the display density
 * rounded to whole pixels: density 2.75 gives 3.
 */
package com.valvoria.mus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel-per-density line between the rows of a list.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ListDividerDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.grey_400));
        // The minimum only matters below density 0.5: 0.4 rounds to 0 and is raised to 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row also gets the gap, so the list ends with an empty strip of height pixels
        // even though no line is drawn there.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // No line after the last row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            // Only attached children are drawn over, so lines follow the visible rows, not the
            // whole adapter.
            int top = parent.getChildAt(i).getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
