/*
 * Acts as a key-value store that other processes reach through ContentResolver calls. insert is
 * used as a read, update as a write, and query, delete and getType do nothing. Each call carries
 * "key", a "type" code and a "value". The backing SharedPreferences is opened lazily on first use.
 */
package com.daldato.appupdate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * Keeps the update library's settings in one place for all the app's processes: the prefs
 * protocol of {@link UpdateProviderConstants#CONTENT_URI_PREFS}, over a SharedPreferences file.
 */
public class BaseUpdateProvider extends ContentProvider {

    /**
     * Type codes sent in the "type" column; both switches below throw on any other code.
     */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_BOOLEAN = 4;

    private SharedPreferences mPrefs;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized because provider calls arrive on binder threads at once; the first one opens
     * the file and the rest reuse it.
     */
    private synchronized SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = getContext().getSharedPreferences("appupdate_prefs", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    /**
     * Reads the key: the stored value, else the given default, as the Uri's text; null when there
     * is neither.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString("key");
        // Unboxed straight away, so a call without a "type" column throws NullPointerException.
        int type = values.getAsInteger("type");
        SharedPreferences prefs = prefs();
        Object value;
        switch (type) {
            case TYPE_STRING:
                value = prefs.getString(key, values.getAsString("value"));
                break;
            case TYPE_INT:
                // For the int, long and boolean types the default is unboxed as well, so "value"
                // must be present even when the key is stored.
                value = prefs.getInt(key, values.getAsInteger("value"));
                break;
            case TYPE_LONG:
                value = prefs.getLong(key, values.getAsLong("value"));
                break;
            case TYPE_BOOLEAN:
                value = prefs.getBoolean(key, values.getAsBoolean("value"));
                break;
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
        // The result is carried as the Uri's text: int 5 comes back as "5" and true as "true", so
        // the caller parses it back by type.
        return value == null ? null : Uri.parse(value.toString());
    }

    /**
     * Writes the key; a string without value removes it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = values.getAsString("key");
        int type = values.getAsInteger("type");
        SharedPreferences.Editor editor = prefs().edit();
        switch (type) {
            case TYPE_STRING:
                String text = values.getAsString("value");
                // Only the string type can delete a key, by sending no value; other types always
                // store.
                if (text == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, text);
                }
                break;
            case TYPE_INT:
                editor.putInt(key, values.getAsInteger("value"));
                break;
            case TYPE_LONG:
                editor.putLong(key, values.getAsLong("value"));
                break;
            case TYPE_BOOLEAN:
                editor.putBoolean(key, values.getAsBoolean("value"));
                break;
            default:
                throw new IllegalArgumentException("unknown type " + type);
        }
        // commit writes synchronously, so the value is on disk before the calling process gets its
        // answer.
        editor.commit();
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
