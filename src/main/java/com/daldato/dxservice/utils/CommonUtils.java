package com.daldato.dxservice.utils;

import android.content.Context;

import com.baidu.yunapp.wk.base.WKServerUrl;
import com.daldato.dxservice.stat.StatUtils;
import com.daldato.optimizer.utils.NetworkUtils;

/**
 * Settings and helpers of the stats service.
 */
public final class CommonUtils {

    public static boolean LOGD_ENABLED = false;
    public static boolean LOGI_ENABLED = false;
    public static boolean LOGE_ENABLED = false;

    private CommonUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvaialble(context);
    }

    /**
     * How many reports were sent today.
     */
    public static int getReportTimes(Context context) {
        return StatUtils.reportsToday(context);
    }

    /**
     * The report server's address for that kind of upload, under the app's server root.
     */
    public static String getUploadUrl(String type, Context context) {
        return WKServerUrl.COMMON_URL + "stats/" + type;
    }
}
