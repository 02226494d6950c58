package com.baidu.yunapp.wk.module.update;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamebox.module.update.UpdateHelper;
import com.baidu.gamebox.module.update.UpdateManager;
import com.daldato.appupdate.UpdateInfo;

/**
 * App update check, through the update library (app.update.util.UpdateManager asks the update
 * server; gamebox's module.update shows the prompts).
 */
public final class AppUpdate {

    private AppUpdate() {
    }

    /**
     * Checks for a new version on a background thread. manual is true when the user asked for the
     * check: a new version then opens the update dialog, and none is told in a toast. Otherwise a
     * new version is announced by notification, and a forced one opens the dialog; taking a forced
     * update closes the app's screens while it downloads.
     */
    public static void checkUpdateAsync(final Activity activity, final boolean manual) {
        if (manual) {
            UpdateManager.getInstance().checkUpdate(activity, null);
            return;
        }
        final UpdateManager.UpdateListener forced = new UpdateManager.UpdateListener() {
            @Override
            public void onUpdateResult(int type, boolean result) {
                if (type == UpdateInfo.TYPE_FORCED && result) {
                    activity.finishAffinity();
                }
            }
        };
        UpdateManager.getInstance().checkUpdate(activity, true, new UpdateManager.UpdateListener() {
            @Override
            public void onUpdateFinished(int status, boolean hasNew) {
                UpdateInfo info = UpdateHelper.getUpdateInfo(activity);
                if (hasNew && info != null && info.updateType == UpdateInfo.TYPE_FORCED && !activity.isFinishing()) {
                    UpdateManager.getInstance().showUpdate(activity, false, forced);
                }
            }
        });
    }

    /**
     * Whether a newer version than the installed one is known.
     */
    public static boolean hasUpdate(Context context) {
        return app.update.util.UpdateManager.getInstance(context).hasUpdate();
    }
}
