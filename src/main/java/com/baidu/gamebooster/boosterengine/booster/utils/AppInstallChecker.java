package com.baidu.gamebooster.boosterengine.booster.utils;

import android.content.Context;

/**
 * Whether a package is installed (a replaced package is briefly removed, then added again).
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isInstalled(context, packageName);
    }
}
