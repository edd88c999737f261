// Stand-in for the support library's ViewOffsetBehavior (shrunk name p): moves its child vertically by an offset from where it was laid out.
package android.support.design.widget;

import android.view.View;

public class p<V extends View> extends CoordinatorLayout.Behavior<V> {
    int offset;

    // setTopAndBottomOffset under its shrunk name.
    public boolean a(int offset) {
        this.offset = offset;
        child.setTranslationY(offset);
        // This always returns true; the library returns whether the offset changed.
        return true;
    }
}
