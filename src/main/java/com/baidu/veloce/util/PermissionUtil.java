/*
 * Tells whether a permission is in a fixed dangerous set (phone calls and SMS) while missing from
 * the permissions the host package requests. The requested set is read from PackageManager, using
 * the VeloceCore context's package, and is cached in a static field on first use.
 */
package com.baidu.veloce.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionUtil {

    public final static HashSet<String> DANGEROUS_PERMISSIONS = new HashSet<>();

    static {
        DANGEROUS_PERMISSIONS.add(android.Manifest.permission.CALL_PHONE);
        DANGEROUS_PERMISSIONS.add(android.Manifest.permission.SEND_SMS);
        DANGEROUS_PERMISSIONS.add(android.Manifest.permission.READ_SMS);
    }

    public static Set<String> cachedPermissions;

    /**
     * Returns null, not an empty set, when the package requests no permissions or the lookup
     * throws.
     */
    public static Set<String> getRequestedPermissions() {
        Context appContext = VeloceCore.getInstance().getContext();
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo pkgInfo = manager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pkgInfo != null
                    && pkgInfo.requestedPermissions != null
                    && pkgInfo.requestedPermissions.length > 0) {
                return new HashSet<>(Arrays.asList(pkgInfo.requestedPermissions));
            }
        } catch (Exception e) {
            VeloceLog.logThrowable(e);
        }
        return null;
    }

    public static boolean isDangerous(String permission) {
        return DANGEROUS_PERMISSIONS.contains(permission);
    }

    public static boolean isDangerousUnrequested(String permission) {
        // For example, SEND_SMS that is not requested gives true, while any permission outside the
        // dangerous set gives false.
        return isDangerous(permission) && !isRequested(permission);
    }

    public static boolean isRequested(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        // A null or empty cache triggers a fresh lookup. So a package that requests nothing is
        // queried again on every call, because the lookup keeps returning null.
        if (cachedPermissions == null || cachedPermissions.size() == 0) {
            cachedPermissions = getRequestedPermissions();
        }
        if (cachedPermissions != null) {
            return cachedPermissions.contains(permission);
        } else {
            return false;
        }
    }

}
