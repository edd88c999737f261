// Stand-in for the support library's LinearSmoothScroller: a smooth scroll to a target position, snapping it to the list's top (-1), bottom (1) or nearest edge (0).
package android.support.v7.widget;

import android.content.Context;

public class LinearSmoothScroller extends RecyclerView.SmoothScroller {

    public LinearSmoothScroller(Context context) {
    }

    protected int getVerticalSnapPreference() {
        // Always 0 here; the library snaps to the start or end by the scroll's direction.
        return 0;
    }
}
