package com.baidu.gamebox.module.cloudphone;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

/**
 * Dialogs of getting a device.
 */
public class GameDialogBuilder {

    /**
     * No device could be had; closing the dialog runs the listener.
     */
    public static GBCommonDialog buildAcquireDeviceFailedDialog(Activity activity,
                                                                DialogInterface.OnDismissListener listener) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_acquire_device_failed_title);
        dialog.setMessage(R.string.gb_acquire_device_failed_msg);
        dialog.setCancelBtnVisible(false);
        dialog.setOkBtn(R.string.gb_quit_dialog_ok, null);
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    /**
     * A hint before play: games that read the motion sensor say so.
     *
     * @return the dialog, or null when there is nothing to tell
     */
    public static GBCommonDialog buildHintDialog(Activity activity, AppSettingInfo settingInfo, DeviceInfo deviceInfo) {
        if (settingInfo == null || !settingInfo.sensorEnable) {
            return null;
        }
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_hint_dialog_title);
        dialog.setMessage(R.string.gb_hint_sensor_msg);
        dialog.setCancelBtnVisible(false);
        dialog.setOkBtn(R.string.gb_hint_dialog_ok, null);
        return dialog;
    }
}
