/*
 * Turns a dimension resource id into whole pixels; the class can't be instantiated.
 */
package com.baidu.gamebox.module.ad;

import android.content.Context;

/**
 * Dimension resources in pixels.
 */
public class DimenUtils {

    private DimenUtils() {
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }
}
