/*
 * Reads and writes typed key/value preferences through a content provider at
 * UpdateProviderConstants.CONTENT_URI_PREFS rather than a local store. Each getter sends an insert
 * carrying the key, a numeric type tag and the caller's default, then parses the returned URI text
 * back into the requested type. Each setter sends an update with the same three columns. Both
 * paths build the same ContentValues layout, so tags 1 to 4 must match what the provider reads.
 * When the provider call throws or returns no URI, getters fall back to the default, and
 * updateValue returns false only when the call threw.
 */
package app.update.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.daldato.appupdate.UpdateProviderConstants;

public class UpdatePrefs {

    /**
     * Type tags sent in the "type" column. insertValue and updateValue switch on them, and any
     * other value makes both throw before the provider is contacted.
     */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_BOOLEAN = 4;

    /**
     * Unboxes the Integer from insertValue, which is either parsed from the provider's URI or the
     * boxed def.
     */
    public static int getInt(Context c, String key, int def) {
        final int type = TYPE_INT;
        return (Integer) insertValue(c, key, type, def);
    }
    public static long getLong(Context c, String key, long def) {
        final int type = TYPE_LONG;
        return (Long) insertValue(c, key, type, def);
    }
    /**
     * Used as a read: the provider answers an insert with the stored value encoded in the returned
     * URI. The value's runtime class must match type, since each case casts it (for example, type
     * 3 needs a Long, not an Integer).
     */
    public static Object insertValue(Context c, String key, int type, Object value) {
        Uri uri = null;
        final ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("type", type);
        switch (type) {
            case TYPE_STRING: {
                // A null String default is left out, so the provider receives a row with no
                // "value" column.
                if (value != null)
                    cv.put("value", (String) value);
                break;
            }
            case TYPE_INT: {
                cv.put("value", (Integer) value);
                break;
            }
            case TYPE_LONG: {
                cv.put("value", (Long) value);
                break;
            }
            case TYPE_BOOLEAN: {
                cv.put("value", (Boolean) value);
                break;
            }
            default: {
                throw new RuntimeException("unknow type" + type);
            }
        }
        ContentResolver r = c.getContentResolver();
        // Any provider failure is swallowed and leaves uri null, which sends control to the
        // default branch below.
        try {
            uri = r.insert(UpdateProviderConstants.CONTENT_URI_PREFS, cv);
        } catch (Exception e) {
        }
        // The provider returns the stored value as the URI text
        if (uri != null) {
            // Example: for TYPE_INT, a URI whose text is "42" yields Integer 42. For TYPE_BOOLEAN,
            // any text other than "true" (ignoring case) yields false.
            switch (type) {
                case TYPE_STRING: {
                    return uri.toString();
                }
                case TYPE_INT: {
                    return Integer.parseInt(uri.toString());
                }
                case TYPE_LONG: {
                    return Long.parseLong(uri.toString());
                }
                case TYPE_BOOLEAN: {
                    return Boolean.parseBoolean(uri.toString());
                }
                default: {
                    throw new RuntimeException("unknow type" + type);
                }
            }
        } else {
            // With no URI, the caller's default is returned unchanged, which is null for
            // getString.
            return value;
        }
    }

    /**
     * Passes a null default, so the result is null whenever the provider returns nothing.
     */
    public static String getString(Context c, String key) {
        return getStringOrDefault(c, key, null);
    }
    public static String getStringOrDefault(Context c, String key, String def) {
        final int type = TYPE_STRING;
        return (String) insertValue(c, key, type, def);
    }

    public static boolean getBoolean(Context c, String key, boolean def) {
        final int type = TYPE_BOOLEAN;
        return (Boolean) insertValue(c, key, type, def);
    }

    public static void putInt(Context c, String key, int value) {
        final int type = TYPE_INT;
        updateValue(c, key, type, value);
    }

    public static void putLong(Context c, String key, long value) {
        final int type = TYPE_LONG;
        updateValue(c, key, type, value);
    }

    public static void putString(Context c, String key, String value) {
        final int type = TYPE_STRING;
        updateValue(c, key, type, value);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        final int type = TYPE_BOOLEAN;
        updateValue(c, key, type, value);
    }

    /**
     * Writes value under key via ContentResolver.update with no selection, so the provider must
     * find the row from the "key" column alone. It returns true unless the call threw: an update
     * touching 0 rows still counts as success, because only -1 means failure.
     */
    public static boolean updateValue(Context c, String key, int type, Object value) {
        final ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("type", type);
        switch (type) {
            case TYPE_STRING: {
                if (value != null)
                    cv.put("value", (String) value);
                break;
            }
            case TYPE_INT: {
                cv.put("value", (Integer) value);
                break;
            }
            case TYPE_LONG: {
                cv.put("value", (Long) value);
                break;
            }
            case TYPE_BOOLEAN: {
                cv.put("value", (Boolean) value);
                break;
            }
            default: {
                throw new RuntimeException("unknow type" + type);
            }
        }
        ContentResolver r = c.getContentResolver();
        // -1 survives only if update throws, since a normal return is a row count of 0 or more.
        int result = -1;
        try {
            result = r.update(UpdateProviderConstants.CONTENT_URI_PREFS, cv, null, null);
        } catch (Exception e) {
        }
        return result != -1;
    }

}
