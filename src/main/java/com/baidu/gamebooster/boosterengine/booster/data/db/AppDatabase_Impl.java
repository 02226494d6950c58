/*
 * Provides the concrete Room database behind AppDatabase. createOpenHelper gives SQLite a
 * version-2 delegate that creates, drops and validates the `app` table and records an identity
 * hash in room_master_table. createInvalidationTracker watches the `app` table. clearAllTables
 * empties it and compacts the file. appDao lazily creates one AppDao_Impl that is shared by every
 * caller.
 */
package com.baidu.gamebooster.boosterengine.booster.data.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile supports the double-checked locking in appDao().
     */
    private volatile AppDao _appDao;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument 2 is the schema version. The hash written in createAllTables is the same
        // string passed as the first hash argument after this delegate.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // These column definitions must agree with the TableInfo built in
                // validateMigration, or opening after a migration throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app` (`id` TEXT NOT NULL, `last_opt_time` INTEGER NOT NULL, `appType` TEXT, `location` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with OR REPLACE keeps a single row, however often this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"550a7688da8ed3ad28f75bff76f794c0\")");
            }

            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `app`");
            }

            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker is set up before user
                // callbacks run, so those callbacks see a ready database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsApp = new HashMap(4);
                // TableInfo.Column arguments are the name, the SQL type, notNull, and the primary
                // key position, where 1 means the first key column and 0 means not part of the
                // key.
                _columnsApp.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsApp.put("last_opt_time", new TableInfo.Column("last_opt_time", "INTEGER", true, 0));
                _columnsApp.put("appType", new TableInfo.Column("appType", "TEXT", false, 0));
                _columnsApp.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysApp = new HashSet(0);
                HashSet<TableInfo.Index> _indicesApp = new HashSet(0);
                TableInfo _infoApp = new TableInfo("app", _columnsApp, _foreignKeysApp, _indicesApp);
                TableInfo _existingApp = TableInfo.read(_db, "app");
                // Any difference in columns, foreign keys or indices from the live table stops the
                // open and reports both the expected and the found shapes.
                if (!_infoApp.equals(_existingApp)) {
                    throw new IllegalStateException("Migration didn't properly handle app(com.baidu.gamebooster.boosterengine.booster.data.db.AppTable).\n Expected:\n" + _infoApp + "\n Found:\n" + _existingApp);
                }
            }
        }, "550a7688da8ed3ad28f75bff76f794c0", "0e528def675af4db319e058ddf3fc749");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose changes notify observers; here that is only `app`.
        return new androidx.room.InvalidationTracker(this, new String[]{"app"});
    }

    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These steps run after the transaction ends. The WAL is checkpointed first, and
            // VACUUM runs only outside a transaction because SQLite refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    public AppDao appDao() {
        // Fast path without the lock once the DAO exists.
        if (this._appDao != null) {
            return this._appDao;
        } else {
            synchronized(this) {
                if (this._appDao == null) {
                    this._appDao = new AppDao_Impl(this);
                }

                return this._appDao;
            }
        }
    }
}
