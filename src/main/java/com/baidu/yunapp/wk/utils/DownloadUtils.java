package com.baidu.yunapp.wk.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import core.common.utils.app.AppContextProvider;

/**
 * 通过Android 系统提供的Download Manger 管理下载。
 * 注意：DownloadManager并不能对下载文件进行MD5校验
 */
public class DownloadUtils {
    public static final String TAG = "DownloadUtils";
    public static final boolean DEBUG = false;

    /**
     * 使用系统Download Manager来下载url。
     *
     * @param urlStr 下载url
     * @param title  下载任务的title
     * @return whether download manager start success.
     */
    public static boolean downloadUrl(String urlStr, String title) {
        Context ctx = AppContextProvider.getContext();
        try {
            // An empty or null title falls back to the URL, giving a notification like "下载 " +
            // url.
            if (TextUtils.isEmpty(title)) {
                title = urlStr;
            }
            // A null URL or a scheme DownloadManager rejects, such as anything other than
            // http/https, throws. That lands in the catch and returns false.
            Uri uri = Uri.parse(urlStr);

            DownloadManager.Request req = new DownloadManager.Request(uri);
            // only download via WI-FI & Cellular
            req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                    DownloadManager.Request.NETWORK_WIFI);
            // we show download notification, also after completion
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setTitle("下载 " + title);

            /* Sets whether this download should be displayed in the system's Downloads UI.
             * True by default. */
            req.setVisibleInDownloadsUi(true);

            // The file name is the URL's last path segment, inside the app's external Downloads
            // folder: ".../x/app.apk?v=2" is saved as "app.apk".
            req.setDestinationInExternalFilesDir(ctx, Environment.DIRECTORY_DOWNLOADS,
                    uri.getLastPathSegment());

            DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

            // The download id is discarded. true means only that the request was queued, not that
            // the download finished.
            dm.enqueue(req);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * ui 中打开下载中心。
     *
     * @param ctx context
     * @return whether successfully open the download center.
     */
    public static boolean openDownloadCenter(Context ctx) {
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // added in that case.
        if (!(ctx instanceof Activity)) {
            // add flag only if not started from activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception ex) {
            // Includes the case where no app handles ACTION_VIEW_DOWNLOADS.
            return false;
        }
    }
}
