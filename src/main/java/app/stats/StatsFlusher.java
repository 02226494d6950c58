package app.stats;

import android.content.Context;

import app.report.EventDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events just reported until it writes them to their store ("d"). A store that another
 * caller has open is written at the next flush.
 */
public final class StatsFlusher {

    private static StatsFlusher sInstance;

    private final EventDatabase store;
    private final List<JSONObject> pending = new ArrayList<>();

    private StatsFlusher(Context context) {
        store = new EventDatabase(context, "d");
    }

    public static synchronized StatsFlusher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatsFlusher(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public synchronized void add(JSONObject event) {
        pending.add(event);
    }

    /**
     * Writes the held events to the store, oldest first.
     */
    public synchronized void flush() {
        if (pending.isEmpty() || store.isBusy()) {
            return;
        }
        store.open();
        try {
            for (JSONObject event : pending) {
                store.add(event);
            }
            pending.clear();
        } finally {
            store.close();
        }
    }
}
