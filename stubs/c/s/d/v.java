// Stand-in for the recycler view's SimpleItemAnimator under its shrunk (androidx) name: g is whether item changes are animated.
package c.s.d;

import android.support.v7.widget.RecyclerView;

public class v extends RecyclerView.ItemAnimator {
    public boolean g = true;
}
