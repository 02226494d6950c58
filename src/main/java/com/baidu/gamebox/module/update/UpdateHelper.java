package com.baidu.gamebox.module.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldato.appupdate.UpdateAgent;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.library.network.DownloadInfo;

/**
 * The app's side of the update library: the known update, and its download.
 */
public class UpdateHelper {

    private UpdateHelper() {
    }

    /**
     * The update server's last answer, null before the first.
     */
    public static UpdateInfo getUpdateInfo(Context context) {
        return app.update.util.UpdateManager.getInstance(context).getUpdateInfo();
    }

    /**
     * Starts the update's download; with a host activity, its progress screen opens over it
     * (without one, the notification shows the progress).
     */
    public static void startDownload(Context context, DownloadInfo data, Activity host) {
        UpdateAgent.getInstance(context).startDownload(data);
        if (host != null) {
            host.startActivity(new Intent(host, UpdateDownloadActivity.class));
        }
    }
}
