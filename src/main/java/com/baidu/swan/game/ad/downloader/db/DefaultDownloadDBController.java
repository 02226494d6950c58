/*
 * Stores download records as rows of one SQLite table keyed by the download id. Each save writes
 * the whole record, and each delete goes by id. The database file and its table are made on the
 * first getWritableDatabase call, through onCreate.
 */
package com.baidu.swan.game.ad.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.swan.game.ad.downloader.config.DownloadConfig;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadDBController;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;

/**
 * The download records in the app's SQLite database, one row per download, in the columns that
 * DownloadConfig.Db names.
 */
public class DefaultDownloadDBController extends SQLiteOpenHelper implements IDownloadDBController {

    public static final String DB_NAME = "swan_ad_download.db";
    public static final String TABLE = "ad_download_info";
    private static final int VERSION = 1;

    public DefaultDownloadDBController(Context context) {
        // Only the application context is kept, so the helper never holds on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is the primary key, so each download has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + DownloadConfig.Db.ID + " TEXT PRIMARY KEY, "
                + DownloadConfig.Db.URI + " TEXT, "
                + DownloadConfig.Db.PACKAGENAME + " TEXT, "
                + DownloadConfig.Db.PATH + " TEXT, "
                + DownloadConfig.Db.PROGRESS + " INTEGER, "
                + DownloadConfig.Db.SIZE + " INTEGER, "
                + DownloadConfig.Db.STATUS + " INTEGER, "
                + DownloadConfig.Db.CREATEAT + " INTEGER)");
    }

    /**
     * With VERSION at 1 there is no older schema, so Android has no upgrade to ask for.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void createOrUpdate(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put(DownloadConfig.Db.ID, info.getId());
        values.put(DownloadConfig.Db.URI, info.getUri());
        values.put(DownloadConfig.Db.PACKAGENAME, info.getPackageName());
        values.put(DownloadConfig.Db.PATH, info.getPath());
        values.put(DownloadConfig.Db.PROGRESS, info.getProgress());
        values.put(DownloadConfig.Db.SIZE, info.getSize());
        values.put(DownloadConfig.Db.STATUS, info.getStatus());
        values.put(DownloadConfig.Db.CREATEAT, info.getCreateAt());
        // CONFLICT_REPLACE turns a second write for the same id into a replacement of the whole
        // row. One method therefore covers both the first save and every later status or progress
        // change.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void delete(DownloadInfo info) {
        // The id is bound as an argument rather than pasted into the SQL; when no row has that id,
        // nothing is deleted.
        getWritableDatabase().delete(TABLE, DownloadConfig.Db.ID + " = ?", new String[]{info.getId()});
    }
}
