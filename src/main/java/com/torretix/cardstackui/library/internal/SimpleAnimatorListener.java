package com.torretix.cardstackui.library.internal;

import com.nineoldandroids.animation.Animator;

/**
 * An Animator.AnimatorListener with empty methods, so listeners override only what they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    /**
     * In the Animator contract a cancel is followed by onAnimationEnd, so end handlers also run
     * after cancels.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
