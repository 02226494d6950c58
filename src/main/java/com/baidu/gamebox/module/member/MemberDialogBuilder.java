/*
 * Builds the blocking dialogs for member games, each with back disabled, so the player leaves only
 * through a button. The unsupported-phone dialog has one button, and it finishes the activity.
 * Both time-out builders go through timeOut and differ only in the message: OK opens the member
 * centre, cancel finishes the activity.
 */
package com.baidu.gamebox.module.member;

import android.app.Activity;
import android.view.View;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;

/**
 * Dialogs of member games: the phone can't play them, or the membership's time is over (the
 * member centre may add time; leaving ends the session).
 */
public class MemberDialogBuilder {

    public static GBCommonDialog buildMemberUnSupportDialog(final Activity activity) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_hint_dialog_title);
        dialog.setMessage(R.string.gb_member_unsupport_msg);
        dialog.setBackDisabled();
        // Only the OK button is left, and it finishes the activity.
        dialog.setCancelBtnVisible(false);
        dialog.setOkBtn(R.string.gb_quit_dialog_ok, finish(activity));
        return dialog;
    }

    public static GBCommonDialog buildExperienceTimeOutDialog(Activity activity, GameInfo gameInfo,
                                                              AppSettingInfo settingInfo) {
        return timeOut(activity, R.string.gb_member_experience_time_out_msg);
    }

    public static GBCommonDialog buildMemberGameTimeOutDialog(Activity activity, GameInfo gameInfo,
                                                              boolean isFromStart, AppSettingInfo settingInfo) {
        // isFromStart only picks which of the two time-out messages is shown; the buttons are the
        // same either way.
        return timeOut(activity, isFromStart ? R.string.gb_member_time_out_start_msg : R.string.gb_member_time_out_msg);
    }

    private static GBCommonDialog timeOut(final Activity activity, int message) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_member_time_out_title);
        dialog.setMessage(message);
        dialog.setBackDisabled();
        dialog.setOkBtn(R.string.gb_member_center, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is left running here; openMemberCenter sets MemberManager's
                // show-member-centre flag before it launches the page.
                MemberManager.getInstance(activity).openMemberCenter(activity);
            }
        });
        dialog.setCancelBtn(R.string.gb_quit_dialog_ok, finish(activity));
        return dialog;
    }

    /**
     * Shared by the leave buttons: it only finishes the activity it was given, and it holds that
     * activity for as long as the dialog keeps the listener.
     */
    private static View.OnClickListener finish(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }
}
