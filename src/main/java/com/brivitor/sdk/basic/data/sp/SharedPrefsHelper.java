/*
 * Stores and reads SDK settings in one private preferences file. The runtime type of the value, or
 * of the default, picks the typed getter or putter.
 */
package com.brivitor.sdk.basic.data.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings; a value is read as the type of its default.
 */
public final class SharedPrefsHelper {

    private static final String FILE_NAME = "brivitor_sdk";

    private SharedPrefsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        // The type comes from the default: get(c,"k",0) reads an int and get(c,"k",0L) reads a
        // long; a key stored as another type makes the getter throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // Any other default is read as a string through its toString, and a null default returns
        // null when the key is absent.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as text, e.g. a Double 1.5 becomes "1.5" and reads back only
            // as a String; a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes the file in the background, without reporting
        // any failure.
        editor.apply();
    }
}
