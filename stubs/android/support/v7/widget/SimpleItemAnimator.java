// Stand-in for the support library's SimpleItemAnimator (the list's default animator); the stand-in list animates no item changes.
package android.support.v7.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
