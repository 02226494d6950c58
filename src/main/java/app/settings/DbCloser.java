package app.settings;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Closes database handles, null or not.
 */
public class DbCloser {

    private DbCloser() {
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
