/*
 * Two static log methods, only one of which takes a Throwable; each passes its tag and message to
 * A.V with no receiver.
 */
package com.brivitor.sdk.libnetwork.util;

import com.baidu.protect.sdk.A;

/**
 * 日志管理工具类
 */
public class LogUtils {

    public static void logDebug(String tag, String log, Throwable e) {
        A.V(-14715, null, tag, log, e);
    }


    public static void logError(String tag, String log) {
        A.V(-14710, null, tag, log);
    }


}
