package com.daldato.library.dxbase;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.daldato.optimizer.utils.PackageUtils;

import common.module.base.util.HashHelper;

/**
 * The app's own version and a package's signing certificate.
 */
public class DXBPackageUtils {

    /**
     * The app's version code, 0 if it can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }

    /**
     * The app's version name, null if it can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = PackageUtils.getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : null;
    }

    /**
     * The app version as sent to servers: the version name.
     */
    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * The MD5 hex of the package's first signing certificate, null if the package or its
     * certificate is unknown.
     */
    public static String getSignature(Context context, String pkgName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return HashHelper.hash(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
