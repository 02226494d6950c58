/*
 * Persists the app's string caches and daily ad-display counters in named preference files through
 * PreferenceHelper, reached through the single INSTANCE. Most string getters return null when
 * nothing has been stored. The ad counter keeps two values per caller key: a count and a
 * timestamp. getAdCount resets both once more than a day has passed since that timestamp, and
 * addAdCount reads through it, so an expired window is reset before the increment.
 */
package com.baidu.yunapp.wk.module.game.model;

import android.content.Context;

import com.baidu.yunapp.wk.ui.view.LayoutConfig;

import core.common.utils.app.AppContextProvider;
import core.common.base.prefs.PreferenceHelper;

/**
 * Cache
 */
public final class YCache {
    /**
     * Holds no state of its own, since every value lives in preference files, so the single
     * instance can be shared freely.
     */
    public static final YCache INSTANCE = new YCache();

    public static final String HISTORY_NAME = "最近打开";

    public static final String NEW_GAME_NAME = "new_game_name";

    /**
     * Preference file names. CACHE_FILE and CACHE_HISTORY also serve as prefixes: module and
     * history caches get one file per name.
     */
    public static final String CACHE_FILE = "cache";
    public static final String CACHE_GAME = "cache_game";
    public static final String CACHE_NEW = "cache_new";
    public static final String CACHE_AD = "cache_ad";
    public static final String CACHE_CSJ_AD = "cache_csj_ad";
    public static final String CACHE_HISTORY = "history";

    public static final String AD_CACHE = "ad_cache";
    /**
     * AD_TIME and AD_COUNT are suffixes added to the caller's key, so each key gets its own pair
     * of entries in CACHE_CSJ_AD. For key "x", the entries are "xad_time" and "xad_count".
     */
    public static final String AD_TIME = "ad_time";
    public static final String AD_COUNT = "ad_count";

    public static final String APP_CACHE = "app_cache";

    /**
     * 添加广告次数.
     *
     * @param key 计数的键
     */
    public void addAdCount(String key) {
        Context context = AppContextProvider.getAppContext();

        // If the stored window is older than a day, getAdCount first resets it to 0, so the first
        // add after expiry stores 1.
        int count = getAdCount(key) + 1;

        // From 20 on, every add re-stamps the time with now. For example, with 19 stored, an add
        // stores 20 and sets the time. The count then keeps rising, and it is reset only after a
        // full day passes with no add.
        if (count >= 20) {
            PreferenceHelper.getInstance().putLong(context, CACHE_CSJ_AD, key + AD_TIME, System.currentTimeMillis());
        }

        PreferenceHelper.getInstance().putInt(context, CACHE_CSJ_AD, key + AD_COUNT, count);
    }

    /**
     * Only these five preference files and the module tabs' module and history files are cleared.
     * The CACHE_CSJ_AD ad counters are not touched, so daily counts survive a clear.
     */
    public void clear() {
        PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_FILE);
        PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_GAME);
        PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_NEW);
        PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_AD);
        PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_HISTORY);
        // getModuleCache and getHistory keep each module tab in its own file, under the tab's name.
        for (LayoutConfig.ModuleTab tab : LayoutConfig.ModuleTab.values()) {
            PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_FILE + tab.name());
            PreferenceHelper.getInstance().clear(AppContextProvider.getAppContext(),CACHE_HISTORY + tab.name());
        }
    }

    public String getADCache(Context context) {
        return PreferenceHelper.getInstance().getString(context, CACHE_AD, AD_CACHE, null);
    }

    /**
     * 获取广告次数.
     * 如果超过一天,则恢复为默认的次数.
     *
     * @param key 计数的键
     * @return int, 显示次数
     */
    public int getAdCount(String key) {
        Context context = AppContextProvider.getAppContext();

        // A key never seen before reads 0L, which always looks expired. Its first read therefore
        // sets both entries.
        long lastShowTime = PreferenceHelper.getInstance().getLong(context, CACHE_CSJ_AD, key + AD_TIME, 0L);

        // 86400000 ms is 24 hours. The comparison is strict, so exactly one day later the count
        // still holds.
        if (System.currentTimeMillis() - lastShowTime > 86400000) {
            PreferenceHelper.getInstance().putLong(context, CACHE_CSJ_AD, key + AD_TIME, System.currentTimeMillis());
            PreferenceHelper.getInstance().putInt(context, CACHE_CSJ_AD, key + AD_COUNT, 0);
            return 0;
        } else {
            return PreferenceHelper.getInstance().getInt(context, CACHE_CSJ_AD, key + AD_COUNT, 0);
        }
    }

    public String getAppCache(Context context) {
        return PreferenceHelper.getInstance().getString(context, CACHE_GAME, APP_CACHE, null);
    }

    public String getHistory(Context context, String name) {
        // The name is both the file suffix and the key. For name "abc", the value is key "abc" in
        // file "historyabc".
        return PreferenceHelper.getInstance().getString(context, CACHE_HISTORY + name, name, null);
    }

    public String getModuleCache(Context context, String name) {
        // Same scheme as getHistory with the "cache" prefix. For name "abc", this reads key "abc"
        // in file "cacheabc".
        return PreferenceHelper.getInstance().getString(context, CACHE_FILE + name, name, null);
    }

    public String getNewGame(Context context) {
        return PreferenceHelper.getInstance().getString(context, CACHE_NEW, NEW_GAME_NAME, null);
    }

    public void setADCache(Context context, String adCache) {
        PreferenceHelper.getInstance().putString(context, CACHE_AD, AD_CACHE, adCache);
    }

    public void setAppCache(Context context, String appJson) {
        PreferenceHelper.getInstance().putString(context, CACHE_GAME, APP_CACHE, appJson);
    }

    public void setHistory(Context context, String name, String history) {
        PreferenceHelper.getInstance().putString(context, CACHE_HISTORY + name, name, history);
    }

    public void setModuleCache(Context context, String name, String json) {
        PreferenceHelper.getInstance().putString(context, CACHE_FILE + name, name, json);
    }

    public void setNewGame(Context context, String newGame) {
        PreferenceHelper.getInstance().putString(context, CACHE_NEW, NEW_GAME_NAME, newGame);
    }
}
