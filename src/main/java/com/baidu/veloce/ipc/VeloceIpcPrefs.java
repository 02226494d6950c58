/*
 * Static typed getters and putters over one SharedPreferences file, opened anew on each call with
 * MODE_MULTI_PROCESS so that a process re-reads what another process wrote. Puts go through apply,
 * which commits in the background, so a read in another process made right after a put may not yet
 * see the new value.
 */
package com.baidu.veloce.ipc;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.veloce.VeloceCore;

/**
 * The runtime's settings that the host's processes share (cache dir, storage threshold, clean-up
 * times): one preferences file of the host.
 */
public class VeloceIpcPrefs {
    private static final String NAME = "veloce_ipc_prefs";

    /**
     * Uses the host context from VeloceRuntime and falls back to VeloceCore's context when that is
     * null. If both are null, the getSharedPreferences call throws a NullPointerException.
     */
    private static SharedPreferences prefs() {
        Context context = VeloceRuntime.getHostContext();
        if (context == null) {
            context = VeloceCore.getInstance().getContext();
        }
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
