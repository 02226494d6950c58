package com.baidu.gamebox.module.cloudphone;

import android.content.Context;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Requests about a device the session holds.
 */
public class DeviceRequest {
    public static final String TAG = "DeviceRequest";

    /**
     * Asks the server to put the platform's backup of the game's account on the device.
     *
     * @return true when the server did
     */
    public static boolean requestGameAccountRestore(Context context, DeviceInfo deviceInfo, int gid) {
        try {
            String params = "deviceId=" + deviceInfo.getDeviceId() + "&appId=" + gid + "&cuid=" + DeviceUtils.getCUID();
            String body = HttpUtils.requestWithParams(context, ServerUrl.GAME_HOST + "device/accountRestore", params);
            return new JSONObject(body).optInt("code", -1) == 0;
        } catch (Exception e) {
            LogHelper.e(TAG, "requestGameAccountRestore() failed", e);
            return false;
        }
    }
}
