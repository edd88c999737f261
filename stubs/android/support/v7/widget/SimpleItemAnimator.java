// Stand-in for the support library's SimpleItemAnimator (the list's default animator): whether item changes are animated (the stand-in list does not animate).
package android.support.v7.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    boolean supportsChangeAnimations = true;

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}
