/*
 * Lazily creates one EventDatabase per provider name and caches it, so repeated lookups for the
 * same name return the same instance.
 */
package app.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class StoreRegistry {
    public final Context context;
    /**
     * Keyed by provider name; entries are never removed.
     */
    public final Map<String, EventDatabase> stores = new HashMap();

    public StoreRegistry(Context context) {
        this.context = context;
    }

    public EventDatabase getStore(String provider) {
        if (this.stores.containsKey(provider)) {
            return this.stores.get(provider);
        }
        EventDatabase store = new EventDatabase(this.context, provider);
        this.stores.put(provider, store);
        return store;
    }
}
