package com.daldato.optimizer.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Reads intent extras safely: a missing intent, or extras that cannot be unparcelled (a bad or
 * unknown Parcelable from another app), give the default value instead of an exception. The
 * getXxxExtra names are the same readers under the Intent method names.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static String getString(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getStringExtra(Intent intent, String key) {
        return getString(intent, key);
    }

    public static int getInt(Intent intent, String key, int defValue) {
        if (intent == null) {
            return defValue;
        }
        try {
            return intent.getIntExtra(key, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static int getIntExtra(Intent intent, String key, int defValue) {
        return getInt(intent, key, defValue);
    }

    public static long getLong(Intent intent, String key, long defValue) {
        if (intent == null) {
            return defValue;
        }
        try {
            return intent.getLongExtra(key, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static boolean getBoolean(Intent intent, String key) {
        return getBoolean(intent, key, false);
    }

    public static boolean getBoolean(Intent intent, String key, boolean defValue) {
        if (intent == null) {
            return defValue;
        }
        try {
            return intent.getBooleanExtra(key, defValue);
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defValue) {
        return getBoolean(intent, key, defValue);
    }

    public static Parcelable getParcelable(Intent intent, String key) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getParcelableExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True if some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
