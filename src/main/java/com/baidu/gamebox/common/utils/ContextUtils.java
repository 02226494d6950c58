package com.baidu.gamebox.common.utils;

import android.content.Context;

/**
 * Context helpers.
 */
public class ContextUtils {

    /**
     * The application context of the given context, for holders that outlive an Activity.
     */
    public static Context getApp(Context context) {
        return context.getApplicationContext();
    }
}
