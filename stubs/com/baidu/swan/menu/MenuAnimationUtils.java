// Stand-in for the mini-app runtime's menu library (com.baidu.swan.menu, a host program, not served): the menus' show
// and hide animations: the mask fades, the panel slides up from below its own height and back.
package com.baidu.swan.menu;

import android.animation.ObjectAnimator;
import android.view.View;

public final class MenuAnimationUtils {

    private static final long DURATION = 240;

    private MenuAnimationUtils() {
    }

    public static ObjectAnimator getMaskShowAnimator(View mask, View menu) {
        return ObjectAnimator.ofFloat(mask, View.ALPHA, 0f, 1f).setDuration(DURATION);
    }

    public static ObjectAnimator getMainMenuShowAnimator(View menu) {
        return ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, menu.getTranslationY(), 0f)
                .setDuration(DURATION);
    }

    public static ObjectAnimator getMaskHideAnimator(View mask) {
        return ObjectAnimator.ofFloat(mask, View.ALPHA, mask.getAlpha(), 0f).setDuration(DURATION);
    }

    public static ObjectAnimator getMenuHideAnimator(View menu) {
        return ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, menu.getTranslationY(), menu.getHeight())
                .setDuration(DURATION);
    }
}
