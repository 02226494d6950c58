package com.baidu.veloce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.pm.AppManagerClient;

/**
 * Stops the intents a plugin must not hand to the system: a plugin asking the system installer
 * to install the APK of a plugin package (its own update) is installed by the runtime instead.
 */
public class IntentInterceptor {
    private static final String TAG = "IntentInterceptor";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final IntentInterceptor sInstance = new IntentInterceptor();

    public static IntentInterceptor getInstance() {
        return sInstance;
    }

    /** @return false when the intent installs a plugin package's APK file through the system */
    public boolean canStart(Intent intent) {
        return pluginApkPath(intent) == null;
    }

    /** Installs the APK of an intent that canStart refused into the runtime. */
    public void redirect(Intent intent) {
        String apkPath = pluginApkPath(intent);
        if (apkPath != null) {
            VeloceLog.info(TAG, "install " + apkPath + " in the runtime");
            VeloceCore.getInstance().install(apkPath, 0, null);
        }
    }

    private static String pluginApkPath(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        boolean install = Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction())
                || Intent.ACTION_VIEW.equals(intent.getAction()) && APK_MIME.equals(intent.getType());
        Uri data = intent.getData();
        if (!install || !"file".equals(data.getScheme()) || data.getPath() == null) {
            return null;
        }
        Context context = VeloceCore.getInstance().getContext();
        PackageInfo info = context != null
                ? context.getPackageManager().getPackageArchiveInfo(data.getPath(), 0) : null;
        return info != null && AppManagerClient.getInstance().isVeloceAppPackage(info.packageName)
                ? data.getPath() : null;
    }
}
