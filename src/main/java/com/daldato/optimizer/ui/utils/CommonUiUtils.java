package com.daldato.optimizer.ui.utils;

import android.content.Context;

/**
 * UI measures of the device.
 */
public class CommonUiUtils {

    /**
     * @return the status bar height in px, 0 if the system does not say
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
