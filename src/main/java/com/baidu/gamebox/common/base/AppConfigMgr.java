package com.baidu.gamebox.common.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's app settings, kept in shared preferences; most of them per game package.
 */
public class AppConfigMgr {

    private static final String PREFS_NAME = "gamebox_app_config";

    private static final String KEY_ACCOUNT_EXCEPTION_REPORTED = "account_exception_reported_";
    private static final String KEY_DOWNLOAD_SHOW_COUNT = "download_show_count_";
    private static final String KEY_LAST_DOWNLOAD_TIME = "last_download_time_";
    private static final String KEY_REMEMBER_ACCOUNT_TYPE = "remember_account_type_";
    private static final String KEY_LAST_GAME_PLAY_TIME = "last_game_play_time_";
    private static final String KEY_SHOW_GZH_TIPS = "show_gzh_tips";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAccountExceptionReported(Context context, String pkg) {
        return prefs(context).getBoolean(KEY_ACCOUNT_EXCEPTION_REPORTED + pkg, false);
    }

    public static void setAccountExceptionReported(Context context, String pkg, boolean reported) {
        prefs(context).edit().putBoolean(KEY_ACCOUNT_EXCEPTION_REPORTED + pkg, reported).apply();
    }

    /**
     * How many times the download guide has been shown for the game.
     */
    public static int getDownloadShowCount(Context context, String pkg) {
        return prefs(context).getInt(KEY_DOWNLOAD_SHOW_COUNT + pkg, 0);
    }

    /**
     * Stores the count when the download guide is shown, and now as the game's last download
     * guide time (see getLastDownloadTime).
     */
    public static void setDownloadShowCount(Context context, String pkg, int count) {
        prefs(context).edit()
                .putInt(KEY_DOWNLOAD_SHOW_COUNT + pkg, count)
                .putLong(KEY_LAST_DOWNLOAD_TIME + pkg, System.currentTimeMillis())
                .apply();
    }

    /**
     * When the download guide was last shown for the game (ms since the epoch), 0 if never.
     */
    public static long getLastDownloadTime(Context context, String pkg) {
        return prefs(context).getLong(KEY_LAST_DOWNLOAD_TIME + pkg, 0L);
    }

    public static int getRememberAccountType(Context context, String pkg, int defValue) {
        return prefs(context).getInt(KEY_REMEMBER_ACCOUNT_TYPE + pkg, defValue);
    }

    /**
     * When the game's last cloud play started (ms since the epoch).
     */
    public static void setLastGamePlayTime(Context context, String pkg, long time) {
        prefs(context).edit().putLong(KEY_LAST_GAME_PLAY_TIME + pkg, time).apply();
    }

    /**
     * Whether the official-account (gzh) tip has been shown.
     */
    public static void setShowGzhTips(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_SHOW_GZH_TIPS, shown).apply();
    }
}
