/*
 * Wraps SharedPreferences in one stateless singleton. Every getter and setter reopens the named
 * file in MODE_PRIVATE and reads or writes a single key. Callers pass the file name each time, and
 * no state is held between calls.
 */
package core.common.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the app's SharedPreferences files, each call naming the file.
 */
public final class PreferenceHelper {

    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    private PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * getSharedPreferences returns the same cached instance per file name within the process, so
     * reopening it on each call does not reread the file from disk.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public void putString(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // a put sees the new value before it is saved. A write failure is not reported.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every value of the file.
     */
    public void clear(Context context, String file) {
        // Also goes through apply, so later reads of the file see it empty at once, even before
        // the disk write finishes.
        prefs(context, file).edit().clear().apply();
    }
}
