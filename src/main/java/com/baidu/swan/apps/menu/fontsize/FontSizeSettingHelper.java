package com.baidu.swan.apps.menu.fontsize;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.searchbox.common.runtime.AppRuntime;

/**
 * The font size level that mini-app pages use (0 小, 1 中, 2 大, 3 特大), kept across starts.
 */
public final class FontSizeSettingHelper {

    private static final String PREFS = "swan_font_size";
    private static final String KEY_LEVEL = "level";
    /** 中, the size pages open at until the user picks another. */
    public static final int DEFAULT_LEVEL = 1;

    private FontSizeSettingHelper() {
    }

    private static SharedPreferences prefs() {
        return AppRuntime.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getFontSizeLevel() {
        return prefs().getInt(KEY_LEVEL, DEFAULT_LEVEL);
    }

    /**
     * Stores the level picked on the font size panel.
     */
    public static void setFontSizeLevel(int level) {
        prefs().edit().putInt(KEY_LEVEL, level).apply();
    }
}
