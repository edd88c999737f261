// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a start/end layout_gravity are drawers, hidden until opened.
package android.support.v4.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A (layout_)gravity made absolute: LEFT or RIGHT for a drawer.
    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        int side = side(((LayoutParams) child.getLayoutParams()).gravity);
        if (side == Gravity.LEFT || side == Gravity.RIGHT) {
            child.setVisibility(INVISIBLE);
        }
    }

    // The drawer on the given side (a Gravity such as START), or null.
    public View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            if (side(((LayoutParams) getChildAt(i).getLayoutParams()).gravity) == side(gravity)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    // closeDrawer, openDrawer and isDrawerOpen under their shrunk names.
    public void a(View drawerView, boolean animate) {
        // The animate argument is ignored here; the library slides the drawer.
        if (d(drawerView)) {
            drawerView.setVisibility(INVISIBLE);
            if (listener != null) {
                listener.b(drawerView);
            }
        }
    }

    public void b(View drawerView, boolean animate) {
        // Any view is shown here; the library throws IllegalArgumentException for a view that is
        // not a drawer.
        if (!d(drawerView)) {
            drawerView.setVisibility(VISIBLE);
            drawerView.bringToFront();
            if (listener != null) {
                listener.a(drawerView);
            }
        }
    }

    public boolean d(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    // The colour behind the status bar: the window's status bar colour.
    public void setStatusBarBackgroundColor(int color) {
        ((Activity) getContext()).getWindow().setStatusBarColor(color);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    // onDrawerOpened and onDrawerClosed under their shrunk names.
    public interface DrawerListener {
        void a(View drawerView);

        void b(View drawerView);
    }
}
