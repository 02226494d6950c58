package com.daldato.common.ui.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.baidu.yunapp.R;

/**
 * Touch ripples for views.
 */
public final class RippleEffect {

    private RippleEffect() {
    }

    /**
     * A round ripple of the given radius around the view's centre.
     */
    public static final class Circle {

        private Circle() {
        }

        public static void apply(View view, int radius) {
            RippleDrawable ripple = new RippleDrawable(
                    ColorStateList.valueOf(view.getResources().getColor(R.color.dx_ripple)), null, null);
            ripple.setRadius(radius);
            view.setBackground(ripple);
            view.setClickable(true);
        }
    }
}
