package com.baidu.gamebox.module.cloudphone.view;

import android.animation.ValueAnimator;

/**
 * Animates the bar sideways by writing each animated value to translationX.
 */
public final class DownloadBarView$1 implements ValueAnimator.AnimatorUpdateListener {
    final DownloadBarView view;

    public DownloadBarView$1(DownloadBarView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values; any other type fails this cast.
        final int newPos = (int) animator.getAnimatedValue();
        view.setTranslationX(newPos);
        view.requestLayout();
    }
}
