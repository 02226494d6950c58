/*
 * Shows a session's floating guide view with a click handler chosen by guide type: a DOWNLOAD
 * guide reports the click and opens the download check for the game, any other type opens the
 * member centre, and each click then dismisses the view.
 */
package com.baidu.gamebox.module.cloudphone.utils;

import android.app.Activity;
import android.view.View;

import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.view.FloatGuideView;
import com.baidu.gamebox.module.download.DownloadDialogBuilder;
import com.baidu.gamebox.module.member.MemberManager;

/**
 * Shows the floating guide of a session: the download guide leads to the game's download, the
 * member guide to the member centre.
 */
public class FloatGuideUtils {

    public static void showFloatGuide(final Activity activity, final FloatGuideView.FloatType type,
                                      final FloatGuideView view, final GameInfo gameInfo,
                                      final AppSettingInfo settingInfo) {
        // A finishing activity shows nothing, so no guide is attached to a closing page.
        if (activity.isFinishing()) {
            return;
        }
        view.show(type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == FloatGuideView.FloatType.DOWNLOAD) {
                    // gameInfo is read only on a download click, so it must be non-null for that
                    // type.
                    GameRepoter.reportWithPackage(activity, "gdic", gameInfo.getPkgName());
                    DownloadDialogBuilder.downloadGameCheckBill(activity, settingInfo, gameInfo, 2);
                } else {
                    MemberManager.getInstance(activity).openMemberCenter(activity);
                }
                view.dismiss();
            }
        });
    }
}
