package com.brivitor.sdk.basic.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The permissions that the player uses and the SDK's folders. The H5 pages' resource package is
 * downloaded to the cache (brivitor_res.zip), unpacked there (brivitor_unzip: the signed data
 * file data_<version>.zip and its signature sign_<version>), and its data unpacked into the app's
 * files (brivitor_res, with rf.apk and lib/), which are then copied to brivitor/.
 */
public final class PermissionHelper2 {

    private static final String[] PLAYER_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };

    private PermissionHelper2() {
    }

    /**
     * @return the player's permissions that the app holds
     */
    public static String[] getPermissionList(Context context) {
        List<String> granted = new ArrayList<>();
        for (String permission : PLAYER_PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        return granted.toArray(new String[0]);
    }

    public static String getDownloadPath(Context context) {
        return new File(context.getCacheDir(), "brivitor_res.zip").getAbsolutePath();
    }

    public static File getUnzipPath(Context context) {
        return new File(context.getCacheDir(), "brivitor_unzip");
    }

    public static File getResPath(Context context) {
        return new File(context.getFilesDir(), "brivitor_res");
    }

    public static String getResDataPath(Context context, String version) {
        return new File(getUnzipPath(context), "data_" + version + ".zip").getAbsolutePath();
    }

    public static String getResSignPath(Context context, String version) {
        return new File(getUnzipPath(context), "sign_" + version).getAbsolutePath();
    }

    public static String getRfApkPath(Context context) {
        return new File(getResPath(context), "rf.apk").getAbsolutePath();
    }

    public static String getNewRfApkPath(Context context) {
        return new File(new File(context.getFilesDir(), "brivitor"), "rf.apk").getAbsolutePath();
    }

    public static String getSoLibPath(Context context) {
        return new File(getResPath(context), "lib").getAbsolutePath();
    }

    public static String getNewSoLibPath(Context context) {
        return new File(new File(context.getFilesDir(), "brivitor"), "lib").getAbsolutePath();
    }

    public static boolean isResFileExisted(Context context) {
        return new File(getNewRfApkPath(context)).isFile();
    }

    public static boolean isResDirExisted(Context context) {
        return getResPath(context).isDirectory();
    }

    public static void prepareResDir(Context context) {
        getResPath(context).mkdirs();
        new File(getNewRfApkPath(context)).getParentFile().mkdirs();
    }

    /** Drops what an earlier package left unpacked. */
    public static void clearCache(Context context) {
        delete(getUnzipPath(context));
    }

    public static void clearDownloadFile(Context context) {
        delete(new File(getDownloadPath(context)));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
