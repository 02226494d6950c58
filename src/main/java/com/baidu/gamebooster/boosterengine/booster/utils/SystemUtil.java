package com.baidu.gamebooster.boosterengine.booster.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * The device's brand and free storage.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * The brand in lower case, e.g. "xiaomi".
     */
    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
    }

    /**
     * The free bytes of the external storage, where downloads go.
     */
    public static long getAvaliableSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
