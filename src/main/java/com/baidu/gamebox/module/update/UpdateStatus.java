package com.baidu.gamebox.module.update;

import android.content.Context;

import com.daldato.appupdate.UpdateInfo;
import com.daldato.optimizer.utils.PackageUtils;

/**
 * Whether the update server's last answer names a version newer than the installed one.
 */
public final class UpdateStatus {

    private UpdateStatus() {
    }

    public static boolean hasUpdate(Context context) {
        UpdateInfo info = getUpdateInfo(context);
        return info != null && info.available && info.versionCode > PackageUtils.getVersionCode(context, 0);
    }

    /**
     * The update server's last answer, null before the first.
     */
    public static UpdateInfo getUpdateInfo(Context context) {
        return UpdateHelper.getUpdateInfo(context);
    }
}
