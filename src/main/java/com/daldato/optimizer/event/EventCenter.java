/*
 * Fans app events out to registered listeners and owns one system receiver for package broadcasts.
 * The receiver is created by the first register call that finds an app context, and removed once
 * unregister leaves the list empty, so calls should be paired. An added broadcast with
 * EXTRA_REPLACING becomes type 4, and a removed one with it is dropped, so an update reaches
 * listeners as a single replaced event. post calls listeners on the caller's thread, which for
 * package events is the main thread.
 */
package com.daldato.optimizer.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import core.common.utils.app.AppContextProvider;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Events of the app to its screens. Package events (type 2 added, 3 removed, 4 replaced) come from
 * the system's package broadcasts while a listener is registered.
 */
public final class EventCenter {

    public static final int TYPE_PACKAGE_ADDED = 2;
    public static final int TYPE_PACKAGE_REMOVED = 3;
    public static final int TYPE_PACKAGE_REPLACED = 4;

    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public static class PackageEvent extends Event {
        public final String packageName;

        public PackageEvent(int type, String packageName) {
            super(type);
            this.packageName = packageName;
        }
    }

    public interface Listener {
        void onEvent(Event event);
    }

    private static final EventCenter sInstance = new EventCenter();

    /**
     * The copy-on-write list lets post iterate without the lock while register and unregister
     * change it; a listener added during a post is not seen by that post.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private BroadcastReceiver packageReceiver;

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return sInstance;
    }

    public synchronized void register(Listener listener) {
        // A listener registered twice is kept once, so a single unregister removes it.
        listeners.addIfAbsent(listener);
        Context context = AppContextProvider.getAppContext();
        // When the context is null, the listener is still stored, but no receiver exists until a
        // later register call finds a context.
        if (packageReceiver == null && context != null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Uri data = intent.getData();
                    // Data of "package:com.x" gives "com.x"; with no data the event carries a null
                    // name.
                    String pkg = data != null ? data.getSchemeSpecificPart() : null;
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        post(new PackageEvent(replacing ? TYPE_PACKAGE_REPLACED : TYPE_PACKAGE_ADDED, pkg));
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) && !replacing) {
                        post(new PackageEvent(TYPE_PACKAGE_REMOVED, pkg));
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry "package:" data, and without this scheme the filter would
            // not match them.
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
        }
    }

    public synchronized void unregister(Listener listener) {
        listeners.remove(listener);
        Context context = AppContextProvider.getAppContext();
        // The receiver stays registered while any listener remains, including listeners that are
        // not PackageMonitor.
        if (listeners.isEmpty() && packageReceiver != null && context != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    public void post(Event event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
