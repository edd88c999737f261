// Stand-in for the support library's AppBarLayout: a vertical LinearLayout its Behavior collapses by pre-scrolls and expands by a zero offset.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout implements CoordinatorLayout.AttachedBehavior {

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new Behavior();
    }

    public static class Behavior extends p<AppBarLayout> {

        // Scrolling content up by dy collapses the bar by as much, down to its full height.
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
            // The library bounds this by children's scroll flags; this stub ignores flags and uses
            // the full height.
            int newOffset = Math.max(-child.getHeight(), Math.min(0, offset - dy));
            consumed[1] = offset - newOffset;
            a(newOffset);
        }
    }
}
