/*
 * Stores one SQLite row per plugin package in veloce_packages.db, keyed by package name. Every
 * read goes through read(), which maps columns by name into a VeloceAppInfo2. Every write goes
 * through saveAppInfo, which replaces the whole row. The open helper is created lazily on the
 * first call, with whatever context arrives, and all queries share it.
 */
package com.baidu.searchbox.veloce.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime's package database: one row per plugin app, in the host's databases.
 */
public class PackageDatabase {
    private static final String DB_NAME = "veloce_packages.db";
    private static final String TABLE = "apps";
    private static volatile PackageDatabase sInstance;

    /**
     * Created on the first db() call and kept for the life of the singleton.
     */
    private Helper mHelper;

    public static PackageDatabase getInstance() {
        if (sInstance == null) {
            synchronized (PackageDatabase.class) {
                if (sInstance == null) {
                    sInstance = new PackageDatabase();
                }
            }
        }
        return sInstance;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // package_name is the primary key, which lets saveAppInfo's replace act as an upsert;
            // state is stored as the enum's name and pending as 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT PRIMARY KEY, version_name TEXT, "
                    + "version_code INTEGER, md5 TEXT, size INTEGER, apk_path TEXT, launcher TEXT, "
                    + "last_used_time INTEGER, state TEXT, pending INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so concurrent first calls build only one helper; the application context avoids
     * holding an activity.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (mHelper == null) {
            mHelper = new Helper(context.getApplicationContext());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * @return the app's row, or null when the database has none
     */
    public VeloceAppInfo2 getAppInfo(Context context, String packageName) {
        // The primary key means at most one row matches, so only the first is read.
        Cursor c = db(context).query(TABLE, null, "package_name = ?", new String[] {packageName},
                null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            // The cursor is closed even when read throws.
            c.close();
        }
    }

    public boolean isAppExist(Context context, String packageName) {
        VeloceAppInfo2 info = getAppInfo(context, packageName);
        // A row that is only pending, or recorded as NOT_INSTALLED, does not count as existing.
        return info != null && info.state == VeloceAppInfo2.InstallState.INSTALLED;
    }

    /** True when a downloaded package of the app is recorded and waits to be installed. */
    public boolean isAppRecorded(Context context, String packageName) {
        VeloceAppInfo2 info = getAppInfo(context, packageName);
        return info != null && info.pending;
    }

    public List<VeloceAppInfo2> getAllApps(Context context) {
        List<VeloceAppInfo2> apps = new ArrayList<>();
        // Rows come back sorted by package name; an empty table gives an empty list, never null.
        Cursor c = db(context).query(TABLE, null, null, null, null, null, "package_name");
        try {
            while (c.moveToNext()) {
                apps.add(read(c));
            }
        } finally {
            c.close();
        }
        return apps;
    }

    public void saveAppInfo(Context context, VeloceAppInfo2 info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.packageName);
        values.put("version_name", info.versionName);
        values.put("version_code", info.versionCode);
        values.put("md5", info.md5);
        values.put("size", info.size);
        values.put("apk_path", info.apkPath);
        values.put("launcher", info.launcherActivity);
        values.put("last_used_time", info.lastUsedTime);
        values.put("state", info.state.name());
        values.put("pending", info.pending ? 1 : 0);
        // CONFLICT_REPLACE deletes the old row and inserts this one, so every column takes its
        // value from info; a field left unset overwrites a stored value with its default.
        db(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteApp(Context context, String packageName) {
        db(context).delete(TABLE, "package_name = ?", new String[] {packageName});
    }

    private static VeloceAppInfo2 read(Cursor c) {
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = c.getString(c.getColumnIndexOrThrow("package_name"));
        info.versionName = c.getString(c.getColumnIndexOrThrow("version_name"));
        info.versionCode = c.getInt(c.getColumnIndexOrThrow("version_code"));
        info.md5 = c.getString(c.getColumnIndexOrThrow("md5"));
        info.size = c.getLong(c.getColumnIndexOrThrow("size"));
        info.apkPath = c.getString(c.getColumnIndexOrThrow("apk_path"));
        info.launcherActivity = c.getString(c.getColumnIndexOrThrow("launcher"));
        info.lastUsedTime = c.getLong(c.getColumnIndexOrThrow("last_used_time"));
        // valueOf needs the stored text to be an exact constant name; renaming an InstallState
        // constant makes old rows throw IllegalArgumentException here.
        info.state = VeloceAppInfo2.InstallState.valueOf(c.getString(c.getColumnIndexOrThrow("state")));
        // Any nonzero value reads as pending.
        info.pending = c.getInt(c.getColumnIndexOrThrow("pending")) != 0;
        return info;
    }
}
