// Stand-in for the support library's LinearLayoutManager: orientation of its RecyclerView and the positions of the items shown in it.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    // Lists here are vertical, the one orientation the app asks for.
    public void setOrientation(int orientation) {
    }

    // Items at least partly (or, with complete, wholly) inside the list's visible area.
    private boolean shown(int position, boolean complete) {
        View child = recyclerView.getChildAt(position);
        int top = recyclerView.getScrollY();
        int bottom = top + recyclerView.getHeight();
        return complete ? child.getTop() >= top && child.getBottom() <= bottom : child.getBottom() > top && child.getTop() < bottom;
    }

    private int find(boolean first, boolean complete) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            int position = first ? i : count - 1 - i;
            if (shown(position, complete)) {
                return position;
            }
        }
        return -1;
    }

    public int getChildCount() {
        int first = find(true, false);
        // Counts the items overlapping the visible area, which the library gets as its laid-out
        // children; here every item is a child.
        return first < 0 ? 0 : find(false, false) - first + 1;
    }

    public int getItemCount() {
        return recyclerView.getChildCount();
    }

    public int findFirstVisibleItemPosition() {
        return find(true, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return find(false, true);
    }

    public void startSmoothScroll(RecyclerView.SmoothScroller scroller) {
        recyclerView.smoothScrollToItem(scroller.getTargetPosition(), ((LinearSmoothScroller) scroller).getVerticalSnapPreference());
    }
}
