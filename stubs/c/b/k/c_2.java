// Stand-in for the support library's ActionBarDrawerToggle (shrunk name c.b.k.c_2): the toolbar's navigation button toggles the start drawer.
package c.b.k;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public abstract class c_2 implements DrawerLayout.DrawerListener {
    // Shrunk names: a the toolbar delegate, e whether the drawer indicator is shown, f and g the open and close descriptions.
    public final ToolbarDelegate a;
    public boolean e = true;
    public final int f;
    public final int g;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final Drawable slider;

    public c_2(Activity activity, final DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        a = new ToolbarDelegate(toolbar);
        f = openDescription;
        g = closeDescription;
        slider = activity.getDrawable(android.R.drawable.ic_menu_sort_by_size).mutate();
        // Toggles the drawer even when e is false; the library then passes the click to its own
        // navigation listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View drawer = drawerLayout.findDrawer(Gravity.START);
                if (drawerLayout.d(drawer)) {
                    drawerLayout.a(drawer, true);
                } else {
                    drawerLayout.b(drawer, true);
                }
            }
        });
    }

    // setPosition under its shrunk name: 0 closed, 1 open.
    public void a(float position) {
        // Only the drawable's level changes here; the library's DrawerArrowDrawable morphs from
        // bars into an arrow.
        slider.setLevel((int) (position * 10000));
    }

    // syncState under its shrunk name.
    public void a() {
        View drawer = drawerLayout.findDrawer(Gravity.START);
        boolean open = drawer != null && drawerLayout.d(drawer);
        a(open ? 1 : 0);
        if (e) {
            toolbar.setNavigationIcon(slider);
            a.a(open ? g : f);
        }
    }

    public static class ToolbarDelegate {
        private final Toolbar toolbar;
        private final Drawable defaultIcon;

        ToolbarDelegate(Toolbar toolbar) {
            this.toolbar = toolbar;
            defaultIcon = toolbar.getNavigationIcon();
        }

        // setActionBarDescription and getThemeUpIndicator under their shrunk names.
        public void a(int description) {
            toolbar.setNavigationContentDescription(description);
        }

        public Drawable b() {
            return defaultIcon;
        }
    }
}
