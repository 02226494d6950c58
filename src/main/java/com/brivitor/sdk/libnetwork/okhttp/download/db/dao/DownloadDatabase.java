/*
 * Opens the SQLite file that holds download task state, with one table keyed by url and path.
 * getDao lazily builds the single helper and DAO pair that all callers share.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads' state: one row per task (address and file), with its sizes and whether it is
 * finished.
 */
public final class DownloadDatabase extends SQLiteOpenHelper {

    static final String TABLE = "download";

    private static DownloadDatabase sInstance;
    private static DownloadDao sDao;

    private DownloadDatabase(Context context) {
        super(context, "brivitor_download.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first callers end up with the same DAO; the application
     * context keeps the helper from holding on to a caller's activity.
     */
    public static synchronized DownloadDao getDao(Context context) {
        if (sDao == null) {
            sInstance = new DownloadDatabase(context.getApplicationContext());
            sDao = new DownloadDao(sInstance);
        }
        return sDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets DownloadDao.insert ignore duplicates; finished
        // starts at 0 until markFinished sets it.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, path TEXT NOT NULL, total INTEGER,"
                + " current INTEGER, finished INTEGER DEFAULT 0, PRIMARY KEY (url, path))");
    }

    /**
     * Schema version is 1 and upgrades do nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
