package com.baidu.gamebox.module.cloudphone;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.brivitor.playsdk.ErrorInfo;

/**
 * Statistics of cloud devices: an action code with the game's package. No stats SDK is part of
 * the app, so the events go to the log.
 */
public class CloudPhoneRepoter {
    public static final String TAG = "CloudPhoneRepoter";

    public static void reportWithApp(Context context, String action, String pkg) {
        LogHelper.d(TAG, "%s pkg=%s", action, pkg);
    }

    public static void reportDeviceError(Context context, String module, String action, String pkg,
                                         String deviceId, ErrorInfo errorInfo) {
        LogHelper.d(TAG, "%s.%s pkg=%s device=%s error=%s", module, action, pkg, deviceId, errorInfo);
    }

    public static void reportDeviceError(Context context, String module, String action, String pkg, int code) {
        LogHelper.d(TAG, "%s.%s pkg=%s code=%d", module, action, pkg, code);
    }

    public static void reportDeviceSuccess(Context context, String module, String action, String pkg) {
        LogHelper.d(TAG, "%s.%s pkg=%s", module, action, pkg);
    }
}
