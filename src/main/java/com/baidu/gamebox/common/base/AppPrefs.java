package com.baidu.gamebox.common.base;

import android.content.Context;
import android.content.SharedPreferences;

import app.update.util.UpdateManager;

import com.daldato.appupdate.UpdateInfo;

/**
 * The app's update-prompt settings, kept in shared preferences.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "gamebox_app_prefs";

    private static final String KEY_UPDATE_NOTIFICATION_SHOWN = "update_notification_shown";
    private static final String KEY_LATEST_VERSION_CODE = "latest_version_code";
    private static final String KEY_LAST_UPDATE_NOTIFY_TIME = "last_update_notify_time";

    /**
     * How long an update prompt waits after the last one when the server names no time (the
     * default of UpdateUtils.parseUpdateInfo): two days.
     */
    private static final long DEFAULT_UPDATE_NOTIFY_INTERVAL = 172800000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the update notification is up (UpdateDownloadActivity clears it when opened).
     */
    public static void setUpdateNotificationShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_UPDATE_NOTIFICATION_SHOWN, shown).apply();
    }

    /**
     * The newest version code that an update prompt has named.
     */
    public static int getLatestVersionCode(Context context, int defValue) {
        return prefs(context).getInt(KEY_LATEST_VERSION_CODE, defValue);
    }

    public static void setLatestVersionCode(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_LATEST_VERSION_CODE, versionCode).apply();
    }

    /**
     * When the update prompt was last shown (ms since the epoch), 0 if never.
     */
    public static long getLastUpdateNotifyTime(Context context) {
        return prefs(context).getLong(KEY_LAST_UPDATE_NOTIFY_TIME, 0L);
    }

    public static void setLastUpdateNotifyTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_UPDATE_NOTIFY_TIME, time).apply();
    }

    /**
     * The least time between two update prompts: the server's "nocheck_delay" for the known
     * update, else two days.
     */
    public static long getUpdateNotifyInterval(Context context) {
        UpdateInfo info = UpdateManager.getInstance(context).getUpdateInfo();
        if (info != null && info.extras != null) {
            try {
                return Long.parseLong(info.extras.get("udpate-no-check-delay"));
            } catch (NumberFormatException e) {
                // not named: the default
            }
        }
        return DEFAULT_UPDATE_NOTIFY_INTERVAL;
    }
}
