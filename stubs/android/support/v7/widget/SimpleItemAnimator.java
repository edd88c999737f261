// Stand-in for the support library's SimpleItemAnimator (the list's default animator): whether item changes are animated.
package android.support.v7.widget;

public class SimpleItemAnimator extends c.s.d.v {

    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        g = supportsChangeAnimations;
    }
}
