package com.baidu.gamebox.module.update;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.R;
import com.daldato.appupdate.UpdateAgent;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's update checks and the update dialog.
 */
public class UpdateManager {

    /**
     * Hears the end of a check and the user's answer to the update dialog.
     */
    public interface UpdateListener {
        /**
         * A check ended: status 0 when the server answered, 1 when it could not be asked; hasNew
         * when a version newer than the installed one is known.
         */
        default void onUpdateFinished(int status, boolean hasNew) {
        }

        /**
         * The user answered the dialog of an update of this type (UpdateInfo.updateType): result
         * true to update now.
         */
        default void onUpdateResult(int type, boolean result) {
        }
    }

    private static final UpdateManager sInstance = new UpdateManager();

    private volatile boolean mChecking;
    private volatile boolean mDownloading;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return sInstance;
    }

    /**
     * A check asked for by the user: a newer version opens the update dialog, else a toast says
     * there is none.
     */
    public void checkUpdate(Activity activity, UpdateListener listener) {
        check(activity, false, listener);
    }

    /**
     * @param announce true: a newer version is announced by notification (the notify interval
     *                 holds), nothing is shown here
     */
    public void checkUpdate(Activity activity, boolean announce, UpdateListener listener) {
        check(activity, announce, listener);
    }

    private void check(final Activity activity, final boolean announce, final UpdateListener listener) {
        if (mChecking) {
            return;
        }
        mChecking = true;
        final app.update.util.UpdateManager updates = app.update.util.UpdateManager.getInstance(activity);
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    updates.checkUpdate();
                } catch (IOException e) {
                    status = 1;
                }
                final boolean hasNew = updates.hasUpdate();
                if (hasNew && announce) {
                    updates.announce(updates.getUpdateInfo());
                }
                final int result = status;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChecking = false;
                        if (!announce && !activity.isFinishing()) {
                            if (hasNew) {
                                showUpdate(activity, true, listener);
                            } else {
                                ToastUtils.toast(activity, result == 0 ? R.string.appupdate_no_update
                                        : R.string.update_check_failed, Toast.LENGTH_SHORT);
                            }
                        }
                        if (listener != null) {
                            listener.onUpdateFinished(result, hasNew);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the dialog of the known update: "update" downloads it with its progress on screen (or
     * installs it when it is downloaded already); a forced update (UpdateInfo.TYPE_FORCED) can't be
     * put off.
     *
     * @param fromUser whether the user asked for it (reported with the event)
     */
    public void showUpdate(final Activity activity, boolean fromUser, final UpdateListener listener) {
        final UpdateInfo info = UpdateHelper.getUpdateInfo(activity);
        if (info == null || !info.available) {
            return;
        }
        final UpdateAgent agent = UpdateAgent.getInstance(activity);
        if (mDownloading && agent.needDownload()) {
            activity.startActivity(new android.content.Intent(activity, UpdateDownloadActivity.class));
            return;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(activity.getString(R.string.update_dialog_title, info.versionName));
        dialog.setMessage(Html.fromHtml(message(info.description)).toString());
        dialog.setOkBtn(R.string.update_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agent.needDownload()) {
                    mDownloading = true;
                    UpdateHelper.startDownload(activity, info.downloadData, activity);
                } else {
                    agent.installApk();
                }
                if (listener != null) {
                    listener.onUpdateResult(info.updateType, true);
                }
            }
        });
        if (info.updateType == UpdateInfo.TYPE_FORCED) {
            dialog.setCancelBtnVisible(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCancelBtn(R.string.update_dialog_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUpdateResult(info.updateType, false);
                    }
                }
            });
        }
        dialog.show();
        agent.reportEvent(fromUser ? "dlg-u" : "dlg-a");
    }

    /**
     * The update's text: "notify_msg" of its description JSON, or the description as it is.
     */
    private static String message(String description) {
        try {
            return new JSONObject(description).optString("notify_msg", description);
        } catch (JSONException | NullPointerException e) {
            return description == null ? "" : description;
        }
    }

    /**
     * Ends the current check or download, so that the next one can start.
     */
    public void reset() {
        mChecking = false;
        mDownloading = false;
    }
}
