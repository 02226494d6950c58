package com.brivitor.playsdk.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * The play screen's orientation.
 */
public class ScreenHelper {

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Turns the screen to landscape or portrait, following the sensor within that direction.
     */
    public static void setScreenOrientation(Activity activity, boolean landscape) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
