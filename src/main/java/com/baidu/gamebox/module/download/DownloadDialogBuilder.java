package com.baidu.gamebox.module.download;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.host.HostInvoker;

/**
 * The download guide of download-type games: the dialog that ends a session (no device, broken
 * play, time over) offering the game's download, and the download itself.
 */
public class DownloadDialogBuilder {

    public static GBCommonDialog buildDownloadDialog(final Activity activity, final AppSettingInfo settingInfo,
                                                     DownloadManager.DownloadType type, final GameInfo gameInfo) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_download_dialog_title);
        dialog.setMessage(type == DownloadManager.DownloadType.TIME_OUT ? R.string.gb_download_dialog_time_out
                : type == DownloadManager.DownloadType.DEVICE_FAIL ? R.string.gb_download_dialog_device_fail
                : R.string.gb_download_dialog_play_error);
        dialog.setBackDisabled();
        dialog.setOkBtn(R.string.gb_download_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGameCheckBill(activity, settingInfo, gameInfo, 1);
                activity.finish();
            }
        });
        dialog.setCancelBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return dialog;
    }

    /**
     * Downloads the game through the host, from its billed address when it has one.
     *
     * @param from where the download was asked for (1 dialog, 2 float guide, 3 card)
     */
    public static void downloadGameCheckBill(Activity activity, AppSettingInfo settingInfo, GameInfo gameInfo, int from) {
        String url = DownloadManager.getInstance(activity).getDownloadUrl(gameInfo);
        GameRepoter.reportWithAdType(activity, "gdst", gameInfo.getPkgName(), from);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toast(activity, R.string.gb_download_no_url, Toast.LENGTH_SHORT);
            return;
        }
        HostInvoker.doDownload(activity, url);
    }
}
