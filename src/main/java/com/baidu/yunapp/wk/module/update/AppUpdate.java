package com.baidu.yunapp.wk.module.update;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

/**
 * App update check. New versions are announced by the update server, which is not part of this
 * build: there is never an update. A check asked for by the user says so.
 */
public final class AppUpdate {

    private AppUpdate() {
    }

    /**
     * Checks for a new version on a background thread. manual is true when the user asked for the
     * check: the result is then shown as a toast when there is no update.
     */
    public static void checkUpdateAsync(final Activity activity, final boolean manual) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                if (hasUpdate(activity) || !manual) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            ToastUtils.toast(activity, R.string.appupdate_no_update, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Whether a newer version than the installed one is known.
     */
    public static boolean hasUpdate(Context context) {
        return false;
    }
}
