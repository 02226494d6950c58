/*
 * Routes each content URI of the feedback authority to a per-table handler and runs it against one
 * SQLite database from DbHelper. onCreate registers each table name with the UriMatcher under its
 * index in TABLES, and that same index selects the handler in mHandlers and the TopicNotifier
 * action in ACTIONS, so the three arrays must stay in the same order. Insert, update and delete
 * notify only when a row was actually written. Each query gets a new SQLiteQueryBuilder.
 */
package com.daldato.feedback.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;

import feedback.provider.AbstractFeedbackProvider;
import feedback.provider.FeedbackContract;
import feedback.provider.TopicNotifier;

/**
 * The feedback library's store: the resources of FeedbackContract (records, atts, hottopics,
 * topics), each a table of one SQLite database, handled by an AbstractFeedbackProvider. A change
 * to topics, hot topics or records (the cached replies) tells TopicNotifier's listeners.
 */
public class BaseFeedbackProvider extends ContentProvider {

    /**
     * The position of a name is its match code, its handler slot and its ACTIONS entry; for
     * example "hottopics" is code 2, handled by mHandlers[2], and announces "hottopic".
     */
    private static final String[] TABLES = {"records", "atts", "hottopics", "topics"};
    /**
     * The null for atts means a change to attachments only notifies the content resolver, not
     * TopicNotifier.
     */
    private static final String[] ACTIONS = {"reply", null, "hottopic", "topic"};

    /**
     * With NO_MATCH as the root code, an unknown URI yields -1, which match() turns into an
     * exception.
     */
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final AbstractFeedbackProvider[] mHandlers = new AbstractFeedbackProvider[TABLES.length];
    private SQLiteOpenHelper mDb;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLES.length; i++) {
            // Paths are matched exactly with no id segment, so a URI such as ".../topics/5" does
            // not match and is rejected.
            mMatcher.addURI(FeedbackContract.authority, TABLES[i], i);
            mHandlers[i] = new TableProvider(TABLES[i]);
        }
        // SQLiteOpenHelper opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, so onCreate does no disk work.
        mDb = new DbHelper(getContext());
        return true;
    }

    private int match(Uri uri) {
        int code = mMatcher.match(uri);
        // UriMatcher.NO_MATCH is -1, so any negative code means the URI names none of the four
        // tables.
        if (code < 0) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return code;
    }

    /**
     * The resolver is notified on the exact URI it was given, so observers registered on that
     * table URI hear of the change.
     */
    private void changed(int code, Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (ACTIONS[code] != null) {
            TopicNotifier.getInstance().notifyListeners(ACTIONS[code]);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mHandlers[match(uri)].query(uri, projection, selection, selectionArgs, sortOrder,
                new SQLiteQueryBuilder(), mDb.getReadableDatabase());
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int code = match(uri);
        Uri inserted = mHandlers[code].insert(uri, values, mDb.getWritableDatabase());
        // A null result means insertWithOnConflict failed (id < 0), so nobody is notified.
        if (inserted != null) {
            changed(code, uri);
        }
        return inserted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHandlers[code].update(uri, values, selection, selectionArgs, mDb.getWritableDatabase());
        // A count of 0 means the selection matched no row, so no notification is sent.
        if (count > 0) {
            changed(code, uri);
        }
        return count;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHandlers[code].delete(uri, selection, selectionArgs, mDb.getWritableDatabase());
        if (count > 0) {
            changed(code, uri);
        }
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // For topics this gives "vnd.android.cursor.dir/vnd.<authority>.topics"; it is always a
        // dir type because item URIs are never matched.
        return "vnd.android.cursor.dir/vnd." + FeedbackContract.authority + "." + TABLES[match(uri)];
    }

    /**
     * One resource: one table; a row that repeats a unique key replaces the stored one.
     */
    private static final class TableProvider extends AbstractFeedbackProvider {
        private final String table;

        TableProvider(String table) {
            this.table = table;
        }

        @Override
        public int delete(@NonNull Uri uri, String selection, String[] selectionArgs, SQLiteDatabase db) {
            return db.delete(table, selection, selectionArgs);
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs,
                          SQLiteDatabase db) {
            return db.update(table, values, selection, selectionArgs);
        }

        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values, SQLiteDatabase db) {
            // Under CONFLICT_REPLACE, inserting a records row whose key already exists, or a
            // topics row whose feedback_id exists, deletes the old row before inserting. If values
            // carries no _id, the new row gets a fresh one. The returned URI appends that id, for
            // example ".../records/7", and this provider would not match that URI.
            long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder, SQLiteQueryBuilder sqLiteQueryBuilder, SQLiteDatabase db) {
            sqLiteQueryBuilder.setTables(table);
            // The selection and its args pass through unchanged, with no grouping or having
            // clause.
            return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "dx_feedback.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE on key here and on feedback_id in topics is what lets REPLACE act. atts
            // and hottopics have no unique column besides _id, so each insert into them adds a
            // row.
            db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, "
                    + "payload TEXT, timestamp INTEGER, label TEXT)");
            db.execSQL("CREATE TABLE atts (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedback_id INTEGER, path TEXT)");
            db.execSQL("CREATE TABLE hottopics (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE topics (_id INTEGER PRIMARY KEY AUTOINCREMENT, feedback_id INTEGER UNIQUE, "
                    + "user_id TEXT, content TEXT, contact TEXT, time INTEGER, unread INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
