package com.baidu.yunapp.wk.base;

import android.content.Context;
import android.content.SharedPreferences;

import core.common.utils.app.AppContextProvider;

/**
 * App settings kept in the preferences file {@value #PREFS_NAME}: guide shown, one-time cache
 * clear, game play log and counters, search history.
 */
public final class WKAppConfigMgr {
    private static final String PREFS_NAME = "wk_app_config";

    private static final String KEY_GUIDE_SHOW = "guide_show";
    private static final String KEY_BOOSTER = "booster";
    private static final String KEY_CACHE = "cache";
    private static final String KEY_GAME_LOG = "game_log";
    private static final String KEY_PLAYED_GAME_LIST = "played_game_list";
    private static final String KEY_PLAY_COUNT = "play_count";
    private static final String KEY_PLAY_TOTAL_TIME = "play_total_time";
    private static final String KEY_SEARCH_HISTORY = "search_history";

    private WKAppConfigMgr() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true once the guide has been shown
     */
    public static boolean isShowGuide(Context context) {
        return prefs(context).getBoolean(KEY_GUIDE_SHOW, false);
    }

    public static void setGuideShow(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_GUIDE_SHOW, shown).apply();
    }

    /**
     * @return whether the booster tab is allowed
     */
    public static boolean getBooster(Context context) {
        return prefs(context).getBoolean(KEY_BOOSTER, false);
    }

    /**
     * @return true once the one-time clear of these settings has run
     */
    public static boolean getCache(Context context) {
        return prefs(context).getBoolean(KEY_CACHE, false);
    }

    public static void setCache(Context context, boolean cleared) {
        prefs(context).edit().putBoolean(KEY_CACHE, cleared).apply();
    }

    /**
     * Removes every setting of this file.
     */
    public static void clear() {
        prefs(AppContextProvider.getContext()).edit().clear().apply();
    }

    /**
     * @return the game logs as JSON (package name to GameLog), or null
     */
    public static String getGameLog(Context context) {
        return prefs(context).getString(KEY_GAME_LOG, null);
    }

    public static void setGameLog(Context context, String json) {
        prefs(context).edit().putString(KEY_GAME_LOG, json).apply();
    }

    /**
     * @return the package names of all games ever played, as a JSON array, or null
     */
    public static String getPlayedGameList(Context context) {
        return prefs(context).getString(KEY_PLAYED_GAME_LIST, null);
    }

    public static void setPlayedGameList(Context context, String json) {
        prefs(context).edit().putString(KEY_PLAYED_GAME_LIST, json).apply();
    }

    /**
     * Counts one more game launch.
     */
    public static void incPlayCount(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_PLAY_COUNT, prefs.getInt(KEY_PLAY_COUNT, 0) + 1).apply();
    }

    /**
     * Adds {@code seconds} to the total play time.
     */
    public static void incPlayTotalTime(Context context, long seconds) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putLong(KEY_PLAY_TOTAL_TIME, prefs.getLong(KEY_PLAY_TOTAL_TIME, 0L) + seconds)
                .apply();
    }

    /**
     * @return the search history as JSON, or null
     */
    public static String getSearchHistory(Context context) {
        return prefs(context).getString(KEY_SEARCH_HISTORY, null);
    }

    public static void setSearchHistory(Context context, String json) {
        prefs(context).edit().putString(KEY_SEARCH_HISTORY, json).apply();
    }
}
