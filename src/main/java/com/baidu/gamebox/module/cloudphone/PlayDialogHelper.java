package com.baidu.gamebox.module.cloudphone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.DialogUtils;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.ad.AdInfo;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.share.ShareManager;

/**
 * The session's dialogs about the network, the end of play time, sharing and retrying.
 */
public class PlayDialogHelper {

    /**
     * Warns that play runs on mobile data: going on runs confirm, leaving ends the session.
     *
     * @return false when nothing is shown because the warning was confirmed before
     */
    public static boolean showNetworkWarningDialog(final Activity activity, boolean warned,
                                                   View.OnClickListener confirmListener) {
        if (warned || activity.isFinishing()) {
            return false;
        }
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_network_warning_title);
        dialog.setMessage(R.string.gb_network_warning_msg);
        dialog.setBackDisabled();
        dialog.setOkBtn(R.string.gb_network_warning_ok, confirmListener);
        dialog.setCancelBtn(R.string.gb_network_warning_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        DialogUtils.showDialog(dialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
        return true;
    }

    /**
     * The play time is over: the play card goes, and leaving ends the session.
     */
    public static void showPlayTimeEndDialog(final Activity activity, View playAdCard, AdInfo adInfo,
                                             AppSettingInfo settingInfo, String pkg) {
        if (playAdCard != null) {
            playAdCard.setVisibility(View.GONE);
        }
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_play_time_end_title);
        dialog.setMessage(R.string.gb_game_play_timeout_quit_text);
        dialog.setBackDisabled();
        dialog.setCancelBtnVisible(false);
        dialog.setOkBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        DialogUtils.showDialog(dialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
    }

    /**
     * Offers to share the game through the system's share sheet (ShareManager). The offer made on
     * leaving (isStart false) goes on to the session's quit when it closes.
     *
     * @return true when a dialog is shown; false when the game is not known
     */
    public static boolean tryShowShareDialog(final Activity activity, AppSettingInfo settingInfo, boolean isStart, String pkg) {
        final GameInfo game = GameManager.getInstance(activity).getGame(pkg);
        if (game == null) {
            return false;
        }
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_play_share_title);
        dialog.setMessage(activity.getString(R.string.gb_play_share_msg, game.getName()));
        dialog.setOkBtn(R.string.gb_record_share_friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.share(activity, activity.getString(R.string.gb_play_share_text, game.getName()));
            }
        });
        dialog.setCancelBtn(R.string.gb_record_share_no, null);
        if (!isStart) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    ((CloudPhoneRunningActivity) activity).onUserQuit();
                }
            });
        }
        DialogUtils.showDialog(dialog, DialogUtils.DialogPriority.STANDARD);
        return true;
    }

    /**
     * Play failed: retry starts the session again on the same game, leaving ends it.
     */
    public static void showRetryDialog(final Activity activity, final String pkg, String errCode) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_play_error_title);
        String msg = activity.getString(R.string.gb_play_error_msg);
        if (errCode != null) {
            msg = msg + " (" + errCode + ")";
        }
        dialog.setMessage(msg);
        dialog.setBackDisabled();
        dialog.setOkBtn(R.string.gb_play_error_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CloudPhoneRunningActivity.class);
                intent.putExtra("extra.params", pkg);
                intent.putExtra("extra.retry", true);
                intent.putExtra("extra.orientation", activity.getRequestedOrientation());
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.setCancelBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        DialogUtils.showDialog(dialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
    }
}
