package com.valvoria.mus;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Copies each animated frame's colour onto layout, which must be set before the animation starts.
 */
class ResultsAdapter$1 implements ValueAnimator.AnimatorUpdateListener {
    RelativeLayout layout;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be an Integer colour, or this cast throws.
        layout.setBackgroundColor((Integer) animation.getAnimatedValue());
    }
}
