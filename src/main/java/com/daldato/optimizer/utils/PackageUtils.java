/*
 * Reads details of installed packages through PackageManagerHelper and starts Settings or launcher
 * activities for a given package. The lookups turn a missing package manager or an unknown package
 * into a null result; isInstalled and getVersionCode then turn that null into false or a
 * caller-supplied default. loadPkgInfo fills PkgInfo, a plain holder.
 */
package com.daldato.optimizer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.daldato.optimizer.utils.IntentUtils;
import common.module.base.util.PackageManagerHelper;
import common.modules.general.utils.TextHelper;

import com.daldato.optimizer.appinfo.AppManager;
import com.daldato.optimizer.commontools.LibLogger;

public class PackageUtils {
    private static final String TAG = "PackageUtils";


    /**
     * A mutable holder; icon stays null when it is not requested or when loading it fails.
     */
    public static class PkgInfo {
        public String pkgName;
        public String label;
        public Drawable icon;
        public String versionName;
        public int versionCode;
    }

    /**
     * Load PkgInfo for the given pkgName, including the icon.
     */
    public static PkgInfo getPkgInfo(Context context, String pkgName) {
        return loadPkgInfo(context, pkgName, true);
    }

    /**
     * @param includeIcon - Whether our icon property is populated
     */
    public static PkgInfo loadPkgInfo(Context context, String pkgName, boolean includeIcon) {
        PkgInfo item = null;

        try {
            PackageManager packageManager = PackageManagerHelper.getPackageManager(context);
            if (packageManager == null)
                return null;

            // An unknown package throws NameNotFoundException, which is caught below. item is
            // created only after this lookup succeeds, so the caller gets null rather than an
            // empty PkgInfo.
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            item = new PkgInfo();

            item.pkgName = pkgName;
            item.label = TextHelper.formatLabel(appInfo.loadLabel(packageManager).toString());

            if (includeIcon) {
                // Icon failures are swallowed so that the label and version fields are still
                // returned.
                try {
                    item.icon = appInfo.loadIcon(packageManager);
                } catch (Exception ex) {
                }
            }

            item.versionName = packageInfo.versionName;
            item.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return item;

    }


    /**
     * Get application's package information.
     *
     * @param context
     * @param packageName
     * @return
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        // Unlike loadPkgInfo, this catches every exception, not only NameNotFoundException, so any
        // failure yields null.
        try {
            PackageManager pm = PackageManagerHelper.getPackageManager(context);
            if (pm != null) {
                return pm.getPackageInfo(packageName, 0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The app's own version code, def when it can't be read.
     */
    public static int getVersionCode(Context context, int def) {
        // Looks up the calling app's own package. For example, getVersionCode(ctx, -1) returns -1
        // only when that lookup fails.
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : def;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        // Asks AppManager's app list rather than PackageManager, so the answer reflects whatever
        // AppManager currently holds.
        return AppManager.getInstance().getAppInfo(pkgName) != null;
    }

    /**
     * Whether the package is on the device, as PackageManager knows it.
     */
    public static boolean isInstalled(Context context, String pkgName) {
        return getPackageInfo(context, pkgName) != null;
    }

    /**
     * Open package info of this application (in Settings).
     */
    public static void openAppDetails(Context context, String pkgName) {
        Intent intent = createAppDetailsIntent(pkgName);
        // Starts the activity only when something resolves the intent; otherwise nothing happens.
        // NEW_TASK is required because the context may not be an Activity.
        if (IntentUtils.isIntentAvailable(context, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static Intent createAppDetailsIntent(String pkgName) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package name goes in the scheme-specific part, giving a URI such as
        // package:com.example.app for the app details screen.
        intent.setData(Uri.fromParts("package", pkgName, null));
        return intent;
    }

    /**
     * Returns true only when a launch intent exists and startActivity did not throw; a package
     * with no launcher activity returns false.
     */
    public static boolean launchApp(Context context, String pkgName) {
        try {
            PackageManager pm = PackageManagerHelper.getPackageManager(context);
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    // setFlags replaces any flags the returned intent already carried; NEW_TASK
                    // lets a non-Activity context start it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }

        } catch (Exception e) {
            LibLogger.w(TAG, "Failed to startup the app: " + pkgName, e);
        }
        return false;
    }

}
