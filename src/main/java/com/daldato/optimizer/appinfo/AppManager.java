package com.daldato.optimizer.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import core.common.utils.app.AppContextProvider;
import core.manager.appinfo.model.LocalAppInfo;

/**
 * Answers what the device has of an app package, from the PackageManager of the application
 * context.
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return sInstance;
    }

    /**
     * The uid of the package, or -1 when the system does not know it.
     */
    public int getUid(String pkgName) {
        try {
            return AppContextProvider.getAppContext().getPackageManager().getApplicationInfo(pkgName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * The package's info, or null when the system does not know the package at all.
     */
    public LocalAppInfo getAppInfo(String pkgName) {
        Context context = AppContextProvider.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return new LocalAppInfo(pkgName, (info.flags & ApplicationInfo.FLAG_INSTALLED) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
