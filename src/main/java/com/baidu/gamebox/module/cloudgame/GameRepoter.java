/*
 * Writes cloud-play statistics as debug log lines under one tag. Each static method builds one
 * message from an action code, the game's package or both, plus the event's own values, and passes
 * it as a pattern to LogHelper.d. The methods keep no state, so they can be called anywhere and in
 * any order. reportGameStatusList is the only one that reshapes its input: it cuts the delay and
 * frame-rate lists down to their last entries through tail before logging them.
 */
package com.baidu.gamebox.module.cloudgame;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

import java.util.List;

/**
 * Statistics of cloud play: an action code with the game's package and the values of the event.
 * No stats SDK is part of the app, so the events go to the log.
 */
public class GameRepoter {
    public static final String TAG = "GameRepoter";

    public static void reportWithPackage(Context context, String action, String pkg) {
        LogHelper.d(TAG, "%s pkg=%s", action, pkg);
    }

    public static void reportWithMoreInfo(Context context, String action, String pkg) {
        // Adds the device's Android API level, read at call time, next to the package.
        LogHelper.d(TAG, "%s pkg=%s sdk=%d", action, pkg, android.os.Build.VERSION.SDK_INT);
    }

    public static void reportTwoTypeAndId(Context context, String action, String pkg, int type1, int type2, int id) {
        LogHelper.d(TAG, "%s pkg=%s types=%d,%d id=%d", action, pkg, type1, type2, id);
    }

    public static void reportThreeTypeAndId(Context context, String action, String pkg, int type1, int type2, int type3, int id) {
        LogHelper.d(TAG, "%s pkg=%s types=%d,%d,%d id=%d", action, pkg, type1, type2, type3, id);
    }

    public static void reportWithAdType(Context context, String action, String pkg, int type) {
        LogHelper.d(TAG, "%s pkg=%s type=%d", action, pkg, type);
    }

    public static void reportGameUsedTime(Context context, String action, String pkg, long time) {
        LogHelper.d(TAG, "%s pkg=%s time=%dms", action, pkg, time);
    }

    public static void reportWithError(Context context, String action, String pkg, int code, String msg) {
        LogHelper.d(TAG, "%s pkg=%s error=%d %s", action, pkg, code, msg);
    }

    public static void reportNetworkDelay(Context context, String action, int delay) {
        LogHelper.d(TAG, "%s delay=%dms", action, delay);
    }

    public static void reportTransferMsgError(Context context, String pkg, int type, int code) {
        LogHelper.d(TAG, "transfer msg error pkg=%s type=%d code=%d", pkg, type, code);
    }

    /**
     * The delays and frame rates of a session, at most maxLen of each (the last ones).
     */
    public static void reportGameStatusList(Context context, String action, String pkg, DeviceInfo deviceInfo,
                                            List delays, List fpsList, int maxLen) {
        // A null deviceInfo is logged as null instead of failing, and both lists are logged as
        // tail returns them.
        LogHelper.d(TAG, "%s pkg=%s device=%s delays=%s fps=%s", action, pkg,
                deviceInfo != null ? deviceInfo.getDeviceId() : null, tail(delays, maxLen), tail(fpsList, maxLen));
    }

    /**
     * Returns the last maxLen entries as a subList view of the same list; for example, size 10
     * with maxLen 3 gives subList(7, 10).
     */
    private static List tail(List list, int maxLen) {
        // A maxLen of zero or less means no limit and returns the list whole, even a null one;
        // with a positive maxLen, a null list throws on size().
        if (maxLen <= 0 || list.size() <= maxLen) {
            return list;
        }
        return list.subList(list.size() - maxLen, list.size());
    }
}
