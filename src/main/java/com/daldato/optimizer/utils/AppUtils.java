package com.daldato.optimizer.utils;

import android.content.Context;

/**
 * Installed apps, as the screens ask for them.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The installed app's label, icon and version; null when it is not installed.
     */
    public static PackageUtils.PkgInfo getAppInfo(Context context, String pkgName) {
        return PackageUtils.getPkgInfo(context, pkgName);
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        return PackageUtils.isInstalled(context, pkgName);
    }

    public static boolean launchApp(Context context, String pkgName) {
        return PackageUtils.launchApp(context, pkgName);
    }
}
