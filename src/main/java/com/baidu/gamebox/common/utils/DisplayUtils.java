/*
 * Converts dp to pixels by screen density, unrounded: 10 dp at density 2.0 gives 20.0 px.
 */
package com.baidu.gamebox.common.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }
}
