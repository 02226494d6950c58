package com.baidu.gamebooster.boosterengine.booster.install.parser;

import android.os.Build;

/**
 * What the device's installer can do.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * PackageInstaller sessions came with Android 5.
     */
    public static boolean supportsSessionInstall() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }
}
