/*
 * Relays EventCenter package events to its own listeners as PackageMonitor.PackageEvent, copying
 * the type and package name. It registers itself with EventCenter when its first listener arrives
 * and unregisters when the last one leaves, so the system receiver exists only while some listener
 * here, or another EventCenter listener, needs it.
 */
package com.daldato.optimizer.packages;

import com.daldato.optimizer.event.EventCenter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Package events for the screens (type 2 added, 3 removed, 4 replaced), as EventCenter hears them
 * from the system.
 */
public final class PackageMonitor implements EventCenter.Listener {

    public static class Event {
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public static class PackageEvent extends Event {
        public final String pkgName;

        public PackageEvent(int type, String pkgName) {
            super(type);
            this.pkgName = pkgName;
        }
    }

    public interface Listener {
        void onPackageEvent(Event e);
    }

    private static final PackageMonitor sInstance = new PackageMonitor();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private PackageMonitor() {
    }

    public static PackageMonitor getInstance() {
        return sInstance;
    }

    public synchronized void addListener(Listener listener) {
        // addIfAbsent returns false for a duplicate, so adding the same listener again does not
        // register again; a size of 1 marks the first listener.
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            EventCenter.getInstance().register(this);
        }
    }

    public synchronized void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            EventCenter.getInstance().unregister(this);
        }
    }

    @Override
    public void onEvent(EventCenter.Event event) {
        // Events that are not package events are ignored.
        if (event instanceof EventCenter.PackageEvent) {
            // One event object is built and shared by all listeners.
            PackageEvent e = new PackageEvent(event.type, ((EventCenter.PackageEvent) event).packageName);
            for (Listener listener : listeners) {
                listener.onPackageEvent(e);
            }
        }
    }
}
