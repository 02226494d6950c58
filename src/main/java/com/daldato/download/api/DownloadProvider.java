/*
 * ContentProvider over a SQLite table of APK downloads, under the authority that the subclass
 * supplies. Each operation turns a /downloads/{id} URI into an "_id = ?" clause ANDed with the
 * caller's selection. where and args build that clause and its arguments in matching order. The
 * first created instance is kept in a static field so code in this process can reach it.
 */
package com.daldato.download.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The download library's store of APK downloads, content://{authority}/downloads[/id]. The app
 * names the authority and the url processor in its subclass.
 */
public abstract class DownloadProvider extends ContentProvider {

    public static final String TABLE = "downloads";

    /**
     * Volatile because onCreate sets it on the main thread while other threads read it through
     * getInstance.
     */
    private static volatile DownloadProvider sInstance;

    private SQLiteOpenHelper helper;

    public abstract UrlProcessor getUrlProcessor();

    public abstract String getAuthority();

    /**
     * The provider of this process, null until it is created.
     */
    public static DownloadProvider getInstance() {
        return sInstance;
    }

    public Uri getContentUri() {
        return Uri.parse("content://" + getAuthority() + "/" + TABLE);
    }

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade, so the table's columns are those below.
        helper = new SQLiteOpenHelper(getContext(), "apkdownloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " url TEXT, pkg TEXT, title TEXT, category TEXT, version_name TEXT,"
                        + " file TEXT, total INTEGER, current INTEGER, state INTEGER,"
                        + " install_state INTEGER, update_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Set only when the provider is created, so getInstance returns null before then.
        sInstance = this;
        return true;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // id: "state = ?" on /downloads/7 becomes "_id = ? AND (state = ?)".
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    /**
     * The arguments of {@link #where}: the uri's id first, then the selection's own.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int own = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[own + 1];
        // The id goes first to match the leading "_id = ?", giving ["7", "3"] for the example
        // above; parseId throws when the last segment is not a number.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (own > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, own);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any id in the URI is ignored; SQLite returns -1 on failure, which becomes a null result.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(getContentUri(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
    }
}
