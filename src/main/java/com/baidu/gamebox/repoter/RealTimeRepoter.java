package com.baidu.gamebox.repoter;

import android.content.Context;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Reports that the cloud-game server acts on at once: an account problem on a device
 * ({@code ServerUrl.GAME_HOST + "account/exception"}); and events, which go to the log (no stats
 * SDK is part of the app).
 */
public class RealTimeRepoter {
    public static final String TAG = "RealTimeRepoter";

    private static volatile RealTimeRepoter sInstance;

    private final Context mContext;

    private RealTimeRepoter(Context context) {
        mContext = context.getApplicationContext();
    }

    public static RealTimeRepoter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RealTimeRepoter.class) {
                if (sInstance == null) {
                    sInstance = new RealTimeRepoter(context);
                }
            }
        }
        return sInstance;
    }

    public void reportEvent(String type, JSONObject event) {
        LogHelper.d(TAG, "%s %s", type, event);
    }

    /**
     * Reports an account problem of the game on the device (call off the main thread).
     *
     * @return true when the server took the report
     */
    public boolean reportAccountException(GameInfo gameInfo, DeviceInfo deviceInfo, String msg) {
        try {
            String params = HttpUtils.encodeParam("pkg", gameInfo.getPkgName()) + "&"
                    + HttpUtils.encodeParam("deviceId", deviceInfo != null ? deviceInfo.getDeviceId() : "")
                    + "&" + HttpUtils.encodeParam("msg", msg) + "&cuid=" + DeviceUtils.getCUID();
            String body = HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + "account/exception", params);
            return new JSONObject(body).optInt("code", -1) == 0;
        } catch (Exception e) {
            LogHelper.e(TAG, "reportAccountException() failed", e);
            return false;
        }
    }
}
