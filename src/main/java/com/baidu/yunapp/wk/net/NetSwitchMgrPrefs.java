package com.baidu.yunapp.wk.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored copy of the cloud config (see {@link NetConfig}), with its ETag and the time the server
 * last confirmed it.
 */
public final class NetSwitchMgrPrefs {
    private static final String PREFS_NAME = "net_switch";

    private static final String KEY_CONFIG = "config";
    private static final String KEY_ETAG = "etag";
    private static final String KEY_LAST_TIME = "last_time";

    private NetSwitchMgrPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the config JSON, or null when none is stored
     */
    public static String getConfig(Context context) {
        return prefs(context).getString(KEY_CONFIG, null);
    }

    public static String getETag(Context context, String defValue) {
        return prefs(context).getString(KEY_ETAG, defValue);
    }

    /**
     * @return when the server last sent or confirmed the config, in ms since the epoch
     */
    public static long getLastNetSwitchTime(Context context, long defValue) {
        return prefs(context).getLong(KEY_LAST_TIME, defValue);
    }

    /**
     * Stores a config the server sent, with its ETag (may be null) and time.
     */
    public static void setConfig(Context context, String json, String etag, long time) {
        prefs(context).edit()
                .putString(KEY_CONFIG, json)
                .putString(KEY_ETAG, etag)
                .putLong(KEY_LAST_TIME, time)
                .apply();
    }

    public static void setLastNetSwitchTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_TIME, time).apply();
    }
}
