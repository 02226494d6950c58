package com.baidu.gamebooster.boosterengine.booster.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Installed apps: whether one is there, its icon, opening it.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's icon at the highest density that the device offers; null when it is not installed.
     */
    public static Drawable getHDIconFromPackageName(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            android.content.pm.ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            try {
                Drawable icon = pm.getResourcesForApplication(info).getDrawableForDensity(info.icon,
                        android.util.DisplayMetrics.DENSITY_XXXHIGH, null);
                if (icon != null) {
                    return icon;
                }
            } catch (Exception e) {
                // no icon of that density: the default one below
            }
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
