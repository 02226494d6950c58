/*
 * Keeps flags in one private preferences file, each read with a default for a key never written: 0
 * for the guide version, false for the booleans.
 */
package com.baidu.gamebox.common.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older shell's flags: the guide version seen, first run, help opened, the home's guide dialog
 * shown, an update notified.
 */
public final class GameboxPrefs {

    private GameboxPrefs() {
    }

    /**
     * Every accessor opens the same file by name, so all of them share one store.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gamebox_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A fresh install reads 0, and a stored version stays until setGuideVersion writes another or
     * the app's data is cleared.
     */
    public static int getGuideVersion(Context context) {
        return prefs(context).getInt("guide_version", 0);
    }

    public static void setGuideVersion(Context context, int version) {
        // apply writes to disk in the background, but a later read in this process sees the new
        // value at once.
        prefs(context).edit().putInt("guide_version", version).apply();
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        prefs(context).edit().putBoolean("first_run", firstRun).apply();
    }

    public static boolean isHelpOpened(Context context) {
        return prefs(context).getBoolean("help_opened", false);
    }

    public static void setHelpOpened(Context context, boolean opened) {
        prefs(context).edit().putBoolean("help_opened", opened).apply();
    }

    public static boolean isGuideDialogShown(Context context) {
        return prefs(context).getBoolean("guide_dialog_shown", false);
    }

    public static void setGuideDialogShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("guide_dialog_shown", shown).apply();
    }

    public static boolean isUpdateNotified(Context context) {
        return prefs(context).getBoolean("update_notified", false);
    }

    public static void setUpdateNotified(Context context, boolean notified) {
        prefs(context).edit().putBoolean("update_notified", notified).apply();
    }
}
