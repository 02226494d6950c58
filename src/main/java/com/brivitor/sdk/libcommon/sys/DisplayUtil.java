/*
 * Looks up the system status_bar_height dimension; 0 when that resource id is not found.
 */
package com.brivitor.sdk.libcommon.sys;

import android.app.Activity;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }
}
