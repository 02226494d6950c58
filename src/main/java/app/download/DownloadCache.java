/*
 * Stores per-url download state in one SQLite row and exposes it through the KeyValueStore get and
 * put methods. Each getter asks DownloadDbHelper.readRow for the whole row of the helper's url and
 * picks one column out of it. Each putter sends a single-column update for that same row. Updates
 * only change an existing row, so remove must have inserted the blank row first, as
 * DownloadTask2's constructor does. Each read, write and listing opens its own database handle and
 * swallows exceptions, so failures show up as null, default values or a false return.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.DbCloser;

import java.util.ArrayList;
import java.util.List;

/**
 * Download key-value storage implementation
 */
public class DownloadCache implements KeyValueStore {

    /**
     * Bound to one url key for the life of this store, and all reads and updates go to that key's
     * row.
     */
    public DownloadDbHelper helper;

    /**
     * The helper uses tableName as both the database name and the table name, and strUrl as the
     * row key.
     */
    public DownloadCache(Context context, String tableName, String strUrl) {
        helper = new DownloadDbHelper(context, tableName, strUrl);
    }

    @Override
    @Nullable
    public String getString(@NonNull String key) {
        // readRow runs a fresh query on every call, so reading several keys costs one query each.
        // A missing row or a failed query gives an empty ContentValues and so a null result.
        ContentValues contentValues = helper.readRow();
        return contentValues.getAsString(key);
    }

    @Override
    public int getInt(@NonNull String key, int defValue) {
        ContentValues contentValues = helper.readRow();
        // getAsInteger gives null when the row is missing or the key names no column, and that
        // maps to defValue. For example, getInt("nf", 3) returns 3 if the row could not be read.
        Integer integer = contentValues.getAsInteger(key);
        return integer == null ? defValue : integer;
    }

    @Override
    public long getLong(@NonNull String key, long defValue) {
        ContentValues contentValues = helper.readRow();
        Long aLong = contentValues.getAsLong(key);
        return aLong == null ? defValue : aLong;
    }

    @Override
    public boolean putInt(@NonNull String key, int value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        // updateRow returns false both when no row for this url exists and when the update throws,
        // for instance because key names no column of the table.
        return helper.updateRow(values);
    }

    @Override
    public boolean putLong(@NonNull String key, long value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return helper.updateRow(values);
    }

    @Override
    public boolean putString(@NonNull String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return helper.updateRow(values);
    }

    /**
     * DB creation & upgrade logic
     */
    public class DownloadDbHelper extends SQLiteOpenHelper {

        /**
         * url TEXT PRIMARY KEY , tln INTEGER, het TEXT, hcl TEXT, rc INTEGER, nf INTEGER
         */
        public final String CREATE_SQL;

        /**
         * Url of the row this helper reads and updates
         */
        public final String url;
        /**
         * DB Table Name
         */
        public final String table;
        /**
         * Query fields
         */
        public final String[] columns = {"url", "tln", "het", "hcl", "rc", "nf"};

        public DownloadDbHelper(Context context, String tableName, String strUrl) {
            // Version 1 is passed to SQLiteOpenHelper. Raising it runs onUpgrade, which drops the
            // table and all stored state with it.
            super(context, tableName, null, 1);
            url = strUrl;
            table = tableName;
            // url is the primary key, so the table holds at most one row per key and readRow needs
            // only the first row.
            CREATE_SQL = "CREATE TABLE " + table
                    + " (url TEXT PRIMARY KEY , tln INTEGER, het TEXT, hcl TEXT, rc INTEGER, nf INTEGER);";
        }

        /**
         * Get the row of this url
         *
         * @return contentValue of db records
         */
        @NonNull
        public ContentValues readRow() {
            ContentValues cv = new ContentValues();

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.getReadableDatabase();

                // The order of columns must match the indexes 0 to 5 read below.
                cursor = db.query(this.table, this.columns, "url = ? ",
                        new String[]{this.url}, null, null, null);

                // Leaving cv empty when nothing matches is what lets the getters fall back to null
                // or their defaults.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cv.put("url", cursor.getString(0));
                    cv.put("tln", cursor.getInt(1));
                    cv.put("het", cursor.getString(2));
                    cv.put("hcl", cursor.getString(3));
                    cv.put("rc", cursor.getInt(4));
                    cv.put("nf", cursor.getInt(5));
                }
            } catch (Exception e) {
                // Skip
            } finally {
                // Cursor and database are passed to DbCloser on every path, including after a
                // caught exception.
                DbCloser.closeCursor(cursor);
                DbCloser.closeDatabase(db);
            }

            return cv;
        }

        /**
         * Delete record
         */
        public void deleteRow(String url) {
            SQLiteDatabase db = null;

            try {
                db = this.getWritableDatabase();
                // Matches with = on the url passed in, not on this.url.
                db.delete(this.table, "url = ? ", new String[]{String.valueOf(url)});
            } catch (Exception e) {
                // Skip
            } finally {
                DbCloser.closeDatabase(db);
            }
        }

        /**
         * Insert records
         */
        public void insertRow(ContentValues cv) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                // The return value of insert is ignored, so a rejected insert goes unnoticed.
                db.insert(this.table, null, cv);
            } catch (Exception e) {
                // Skip
            } finally {
                DbCloser.closeDatabase(db);
            }
        }

        /**
         * Update the row of this url
         */
        public boolean updateRow(ContentValues cv) {
            boolean isSuccess = false;
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                // update returns the number of changed rows, which is 0 or 1 because url is the
                // primary key.
                if (db.update(this.table, cv, "url = ? ",
                        new String[]{this.url}) > 0) {
                    isSuccess = true;
                }
            } catch (Exception e) {
                // Skip
            } finally {
                DbCloser.closeDatabase(db);
            }

            return isSuccess;
        }

        /**
         * List all URLs stored in the table.
         */
        @NonNull
        public List<String> listUrls() {
            List<String> results = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = this.getReadableDatabase();
                cursor = db.query(this.table, new String[]{"url"},
                        null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String url = cursor.getString(cursor.getColumnIndex("url"));
                        results.add(url);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                // Skip
            } finally {
                DbCloser.closeCursor(cursor);
                DbCloser.closeDatabase(db);
            }

            return results;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database is first created, from inside getReadableDatabase or
            // getWritableDatabase.
            db.execSQL(CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE if exists " + this.table);
            db.execSQL(CREATE_SQL);
        }
    }

    @Override
    public void remove(@NonNull String cacheKey) {
        // Scans every url in the table to see whether this key has a row. An existing row is left
        // untouched, which keeps its nf and rc counters and its het and tln.
        List<String> results = helper.listUrls();
        if (results.contains(cacheKey)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", cacheKey);
        contentValues.put("tln", 0);
        contentValues.put("het", "");
        contentValues.put("hcl", "");
        contentValues.put("rc", 0);
        contentValues.put("nf", 0);
        // Insert a blank row for the key, as none is stored yet
        helper.insertRow(contentValues);
    }

    @Override
    public void removeByPrefix(@NonNull String cacheKey) {
        // deleteRow compares url with =, so only the row whose key equals cacheKey is deleted. No
        // prefix matching takes place.
        helper.deleteRow(cacheKey);
    }

}
