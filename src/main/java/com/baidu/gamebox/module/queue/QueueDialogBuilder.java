/*
 * Builds and refreshes the queue dialog. buildQueueDialog sets the title, fills the message from
 * the rank info and disables back, then picks the buttons. With video allowed and an ad present,
 * OK starts the rewarded ad; otherwise OK has no listener and cancel is hidden. Cancel leaves the
 * queue and finishes the activity. The same dialog is later passed to updateDialogQueueInfo and
 * exitQueueDialog.
 */
package com.baidu.gamebox.module.queue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.ad.AdHelper;
import com.baidu.gamebox.module.ad.AdInfo;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;

/**
 * The in-app queue's dialog: the place and the wait, a rewarded video that moves the game up
 * (when there is one), and leaving the queue.
 */
public class QueueDialogBuilder {

    public static GBCommonDialog buildQueueDialog(final Activity activity, boolean isVideo, QueueManager.RankInfo rankInfo,
                                                  AppSettingInfo settingInfo, GameInfo gameInfo, AdInfo adInfo,
                                                  QueueReport.QueueTracer tracer) {
        final GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_queue_dialog_title);
        updateDialogQueueInfo(dialog, rankInfo);
        dialog.setBackDisabled();
        // Both are needed: when video is allowed but there is no ad, the plain wait layout is
        // used.
        if (isVideo && adInfo != null) {
            dialog.setOkBtn(R.string.gb_queue_accelerate, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only starts the ad; the dialog itself does not ask QueueManager to
                    // accelerate.
                    AdHelper.startEncourageActivity(activity, AdHelper.REQUEST_CODE_QUEUE);
                }
            });
        } else {
            dialog.setOkBtn(R.string.gb_queue_wait, null);
            dialog.setCancelBtnVisible(false);
        }
        dialog.setCancelBtn(R.string.gb_queue_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before finish so polling stops and, while no device is held, the server is
                // told to drop the place.
                QueueManager.getInstance(activity).exitQueue();
                activity.finish();
            }
        });
        return dialog;
    }

    /**
     * Leaves the queue and closes its dialog (if it shows).
     */
    public static void exitQueueDialog(Context context, GBCommonDialog dialog) {
        QueueManager.getInstance(context).exitQueue();
        if (dialog != null && dialog.isShowing()) {
            // Cleared before dismiss so the dismiss listener does not run for this close.
            dialog.setDismissListenerNull();
            dialog.dismiss();
        }
    }

    public static void updateDialogQueueInfo(GBCommonDialog dialog, QueueManager.RankInfo rankInfo) {
        if (dialog == null || rankInfo == null) {
            return;
        }
        // A wait of 0 or less is shown as 1 minute; the ranking is shown as it came.
        dialog.setMessage(dialog.getContext().getString(R.string.gb_queue_dialog_msg, rankInfo.queueRanking,
                Math.max(1, rankInfo.queueWaitTime)));
    }
}
