// Stand-in for the mini-game ad SDK of the mini-app runtime (com.baidu.swan.game.ad, a host program and an ad service, not served): reads an APK's
// package name through the system's package manager.
package com.baidu.swan.game.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class ApkUtils {

    private ApkUtils() {
    }

    /**
     * The package of the APK at path; null when it is no readable APK.
     */
    public static String parsePackageName(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }
}
