package com.baidu.gamebox.module.cloudphone.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener that puts the bar into its expanded state when the animation ends.
 */
public final class DownloadBarView$2 extends AnimatorListenerAdapter {
    final DownloadBarView view;

    public DownloadBarView$2(DownloadBarView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Set expanded
        view.setExpanded(true);
    }
}
