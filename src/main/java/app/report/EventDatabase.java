package app.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.settings.DbCloser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stored events of one store ("d", "i", "r" or "o"), kept in their own database until the
 * server has taken them. A caller opens the store, works on it and closes it; while one caller
 * has it open the store is busy.
 */
public final class EventDatabase {

    /**
     * Events dumped from a store: their JSON, oldest first, and their row keys.
     */
    public static final class DumpResult {
        private final JSONArray events;
        private final List<Long> keys;

        DumpResult(JSONArray events, List<Long> keys) {
            this.events = events;
            this.keys = keys;
        }

        public JSONArray getEvents() {
            return events;
        }

        public List<Long> getKeys() {
            return keys;
        }
    }

    /**
     * The stores that are open now, by name: a store is busy for every instance of it.
     */
    private static final Set<String> sOpen = new HashSet<>();

    private final String provider;
    private final Helper helper;
    private SQLiteDatabase db;

    public EventDatabase(Context context, String provider) {
        this.provider = provider;
        helper = new Helper(context, "events_" + provider + ".db");
    }

    public boolean isBusy() {
        synchronized (sOpen) {
            return sOpen.contains(provider);
        }
    }

    public synchronized void open() {
        synchronized (sOpen) {
            sOpen.add(provider);
        }
        db = helper.getWritableDatabase();
    }

    public synchronized void close() {
        DbCloser.closeDatabase(db);
        db = null;
        synchronized (sOpen) {
            sOpen.remove(provider);
        }
    }

    /**
     * Stores one event.
     */
    public synchronized void add(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("data", event.toString());
        db.insert("events", null, values);
    }

    /**
     * The oldest events, at most max of them; null when the store can't be read.
     */
    public synchronized DumpResult dump(int max) {
        JSONArray events = new JSONArray();
        List<Long> keys = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("events", new String[]{"_id", "data"}, null, null, null, null,
                    "_id ASC", String.valueOf(max));
            while (cursor.moveToNext()) {
                try {
                    events.put(new JSONObject(cursor.getString(1)));
                    keys.add(cursor.getLong(0));
                } catch (JSONException e) {
                    // A row that is no event is dropped with the sent ones.
                    keys.add(cursor.getLong(0));
                }
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            DbCloser.closeCursor(cursor);
        }
        return new DumpResult(events, keys);
    }

    /**
     * Deletes the events of those row keys.
     */
    public synchronized void remove(List<Long> keys) {
        db.beginTransaction();
        try {
            for (Long key : keys) {
                db.delete("events", "_id = ?", new String[]{String.valueOf(key)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
