/*
 * Stores each download task's sizes and finished flag in the table of DownloadDatabase. A row is
 * keyed by the task's url and file path together. insert creates the row. update and markFinished
 * then rewrite that row's columns through write.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

/**
 * Writes the downloads' state.
 */
public class DownloadDao {

    private final DownloadDatabase mDatabase;

    /**
     * Package-private: instances come from DownloadDatabase.getDao, which keeps one per process.
     */
    DownloadDao(DownloadDatabase database) {
        mDatabase = database;
    }

    /**
     * Holds the columns that every write refreshes; insert, update and markFinished each add their
     * own to it.
     */
    private static ContentValues sizes(DownloadInfo2 info) {
        ContentValues values = new ContentValues();
        values.put("total", info.getTotalSize());
        values.put("current", info.getCurrentSize());
        return values;
    }

    /**
     * Adds the task, or keeps its row when it has one.
     */
    public void insert(DownloadInfo2 info) {
        ContentValues values = sizes(info);
        values.put("url", info.getUrl());
        values.put("path", info.getFilePath());
        // CONFLICT_IGNORE on the (url, path) key leaves an existing row as it is, so its sizes and
        // finished flag are not reset by inserting again.
        mDatabase.getWritableDatabase().insertWithOnConflict(DownloadDatabase.TABLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void update(DownloadInfo2 info) {
        write(sizes(info), info);
    }

    public void markFinished(DownloadInfo2 info) {
        ContentValues values = sizes(info);
        values.put("finished", 1);
        write(values, info);
    }

    /**
     * Matches the row by url and path; when no row has been inserted, nothing changes and the call
     * still returns normally.
     */
    private void write(ContentValues values, DownloadInfo2 info) {
        mDatabase.getWritableDatabase().update(DownloadDatabase.TABLE, values, "url = ? AND path = ?",
                new String[]{info.getUrl(), info.getFilePath()});
    }
}
