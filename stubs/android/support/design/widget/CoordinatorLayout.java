// Stand-in for the support library's CoordinatorLayout: a FrameLayout whose children's layout params carry their own Behavior; its saved state wraps the FrameLayout's.
package android.support.design.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams((FrameLayout.LayoutParams) super.generateLayoutParams(lp));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof AttachedBehavior) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.behavior = ((AttachedBehavior) child).getBehavior();
            lp.behavior.child = child;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Unlike the library, whose saved state also keeps each child Behavior's state, this stub
        // saves only the FrameLayout's.
        return new SavedState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The library restores a state of another type unchanged; this stub casts it and would
        // throw.
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    public interface AttachedBehavior {
        Behavior getBehavior();
    }

    public abstract static class Behavior<V extends View> {
        V child;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        Behavior behavior;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }

        // getBehavior under its shrunk name.
        public Behavior b() {
            return behavior;
        }
    }

    public static class SavedState extends AbsSavedState {

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
        }
    }
}
