package com.baidu.yunapp.wk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.baidu.gamebox.common.utils.LogHelper;

import java.io.File;

import core.common.utils.app.AppContextProvider;

/**
 * The APK that {@link DownloadUtils#downloadUrl(String, String)} downloads for a url: the file
 * named by the url's last path segment in the app's external Downloads folder. Installing hands it
 * to the system installer through the app's FileProvider (authority "&lt;package&gt;.fileprovider").
 */
public class ApkUtil {
    public static final String TAG = "ApkUtil";
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * @return the file DownloadUtils downloads the url to, or null when the url names no file
     */
    public static File getApkFile(String url) {
        Context ctx = AppContextProvider.getContext();
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (dir == null || name == null) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * @return whether the APK of the url has been downloaded
     */
    public static boolean apkExists(String url) {
        File apk = getApkFile(url);
        return apk != null && apk.isFile();
    }

    /**
     * Opens the system installer on the downloaded APK of the url.
     */
    public static void installApkFromDownLoad(String url) {
        Context ctx = AppContextProvider.getContext();
        File apk = getApkFile(url);
        if (apk == null || !apk.isFile()) {
            LogHelper.e(TAG, "installApkFromDownLoad() no apk for %s", url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, APK_MIME_TYPE);
            ctx.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "installApkFromDownLoad() error", e);
        }
    }
}
