package com.daldato.optimizer.system;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the device allows the app.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Whether the device is a limited one (a low-RAM device): the app then asks less of the user.
     */
    public static boolean isLimited(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
