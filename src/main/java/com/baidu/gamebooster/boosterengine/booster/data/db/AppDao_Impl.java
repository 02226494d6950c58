/*
 * Implements AppDao over the `app` table with Room. The constructor builds three statement
 * adapters, which bind AppTable fields to placeholders for insert, delete by id and update by id.
 * Each write method runs its adapter inside a database transaction. findAppById runs a
 * one-argument SELECT and maps the first row back into an AppTable, or returns null when no row
 * matches.
 */
package com.baidu.gamebooster.boosterengine.booster.data.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import android.database.Cursor;

public class AppDao_Impl implements AppDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfAppTable;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppTable;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppTable;

    public AppDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfAppTable = new EntityInsertionAdapter<AppTable>(database) {
            public String createQuery() {
                // OR ABORT makes an insert of an id that already exists fail with a constraint
                // error instead of replacing the row, so callers look the id up first.
                // Placeholders 1 to 4 follow the column list order.
                return "INSERT OR ABORT INTO `app`(`id`,`last_opt_time`,`appType`,`location`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, AppTable value) {
                // A null id is bound as NULL, but the schema declares id NOT NULL, so such a row
                // is rejected.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

                // lastOptTime is a primitive long, so it needs no null branch.
                statement.bindLong(2, value.lastOptTime);
                if (value.appType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.appType);
                }

                if (value.location == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.location);
                }

            }
        };
        this.__deletionAdapterOfAppTable = new EntityDeletionOrUpdateAdapter<AppTable>(database) {
            public String createQuery() {
                // Only the row whose id equals the bound value is removed; an unknown id changes
                // nothing.
                return "DELETE FROM `app` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, AppTable value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

            }
        };
        this.__updateAdapterOfAppTable = new EntityDeletionOrUpdateAdapter<AppTable>(database) {
            public String createQuery() {
                // Placeholders 1 to 4 carry the new values and placeholder 5 is the WHERE key.
                // Both are bound from value.id, so an update can never change a row's id.
                return "UPDATE OR ABORT `app` SET `id` = ?,`last_opt_time` = ?,`appType` = ?,`location` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, AppTable value) {
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.id);
                }

                statement.bindLong(2, value.lastOptTime);
                if (value.appType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.appType);
                }

                if (value.location == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.location);
                }

                // Binds the WHERE key from the same id used for placeholder 1.
                if (value.id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.id);
                }

            }
        };
    }

    public void insert(AppTable app) {
        // setTransactionSuccessful runs only if the adapter call returns normally. On an
        // exception, endTransaction in the finally block rolls the write back.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfAppTable.insert(app);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void delete(AppTable app) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfAppTable.handle(app);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void update(AppTable app) {
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfAppTable.handle(app);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public AppTable findAppById(String id) {
        // =, not LIKE, so id must match exactly, including letter case. LIMIT 1 keeps only
        // the first match.
        String _sql = "SELECT * FROM app WHERE id = ? LIMIT 1";
        // Takes a pooled query object with one argument slot; the finally block below returns it
        // to the pool.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and "id = NULL" is never true in SQL, so the query then finds no
        // row and the method returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }

        Cursor _cursor = this.__db.query(_statement);

        AppTable _result;
        try {
            // Each lookup throws IllegalArgumentException if the column is absent from the result.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfLastOptTime = _cursor.getColumnIndexOrThrow("last_opt_time");
            int _cursorIndexOfAppType = _cursor.getColumnIndexOrThrow("appType");
            int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("location");
            // An empty cursor yields null, which AppDatabase reads as "not stored yet".
            if (_cursor.moveToFirst()) {
                _result = new AppTable();
                _result.id = _cursor.getString(_cursorIndexOfId);
                _result.lastOptTime = _cursor.getLong(_cursorIndexOfLastOptTime);
                _result.appType = _cursor.getString(_cursorIndexOfAppType);
                _result.location = _cursor.getString(_cursorIndexOfLocation);
            } else {
                _result = null;
            }
        } finally {
            // Runs even if mapping throws, so the cursor and the pooled statement are always
            // freed.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
