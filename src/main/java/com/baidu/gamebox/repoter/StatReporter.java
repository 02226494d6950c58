package com.baidu.gamebox.repoter;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * The gamebox's module statistics. No stats SDK is part of the app, so they go to the log.
 */
public class StatReporter {
    public static final String TAG = "StatReporter";

    private static volatile StatReporter sInstance;

    public static StatReporter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatReporter.class) {
                if (sInstance == null) {
                    sInstance = new StatReporter();
                }
            }
        }
        return sInstance;
    }

    public void report(String module, String action) {
        LogHelper.d(TAG, "%s.%s", module, action);
    }
}
