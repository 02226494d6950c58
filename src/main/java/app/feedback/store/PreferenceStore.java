package app.feedback.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The feedback library's settings, kept in shared preferences.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "dx_feedback";

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
