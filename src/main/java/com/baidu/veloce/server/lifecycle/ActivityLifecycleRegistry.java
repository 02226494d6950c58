/*
 * Process-wide static registry that records activity lifecycle events per app id and fans them out
 * to registered IActivityLifecycle listeners. Three ConcurrentHashMaps, keyed by the component's
 * packageName, hold the listeners, the created activities and the resumed activities. The per-app
 * values are ArrayList and LinkedList instances that the dispatch and add methods change in place.
 * Where relevant, a dispatch method first updates the stacks: created appends, resumed moves the
 * entry to the end, destroyed removes it. It then calls every listener of the app in list order,
 * synchronously except for pause, which is posted to TaskExecutor. getTopActivity and
 * findResumedActivity read the resumed stack these updates maintain.
 */
package com.baidu.veloce.server.lifecycle;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.veloce.client.lifecycle.ActivityComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityLifecycleRegistry {
    public static final boolean DEBUG = VeloceCommonConfig.DEBUG;
    /**
     * Created activities per app in creation order. Duplicates are kept, and entries leave only
     * when dispatchActivityDestroyed removes them.
     */
    public static ConcurrentHashMap<String, LinkedList<ActivityComponent>> createdActivities = new ConcurrentHashMap<>();
    /**
     * Listeners per app; registerLifecycle keeps at most one per lifecycle type.
     */
    public static ConcurrentHashMap<String, List<IActivityLifecycle>> lifecycleListeners = new ConcurrentHashMap<>();
    /**
     * Resumed activities per app, with the most recently resumed last. Pausing or stopping does
     * not remove entries; only destroy does.
     */
    public static ConcurrentHashMap<String, LinkedList<ActivityComponent>> resumedActivities = new ConcurrentHashMap<>();

    // Registers a listener, replacing an existing one of the same type.
    public static void registerLifecycle(String veloceAppId, IActivityLifecycle lifecycle) {
        // Empty ids and null listeners are ignored. A listener of the same type is removed and the
        // new one appended, so registering types 0, 1 and then a new 0 leaves the order 1, new 0.
        if (!TextUtils.isEmpty(veloceAppId) && lifecycle != null) {
            List<IActivityLifecycle> lifecycles = getLifecycles(veloceAppId);
            // The first listener for an app creates the list; later registrations change this same
            // list instance in place.
            if (lifecycles == null) {
                List<IActivityLifecycle> newLifecycles = new ArrayList<>();
                newLifecycles.add(lifecycle);
                lifecycleListeners.put(veloceAppId, newLifecycles);
                return;
            }
            IActivityLifecycle innerLifecycle = findLifecycle(lifecycles, lifecycle.getLifeCycleType());
            if (innerLifecycle != null) {
                unregisterLifecycle(veloceAppId, innerLifecycle.getLifeCycleType());
            }
            lifecycles.add(lifecycle);
        }
    }

    /**
     * Scans the entries instead of calling get, so a null id returns null rather than throwing
     * from ConcurrentHashMap. An empty map or an unknown id also gives null, never an empty list.
     */
    public static List<IActivityLifecycle> getLifecycles(String veloceAppId) {
        if (lifecycleListeners == null || lifecycleListeners.size() <= 0) {
            return null;
        }
        for (Map.Entry<String, List<IActivityLifecycle>> entry : lifecycleListeners.entrySet()) {
            if (entry.getKey().equals(veloceAppId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Same entry-scanning lookup as getLifecycles, over the resumed map.
     */
    public static LinkedList<ActivityComponent> getResumedActivities(String veloceAppId) {
        if (resumedActivities == null || resumedActivities.size() <= 0) {
            return null;
        }
        for (Map.Entry<String, LinkedList<ActivityComponent>> entry : resumedActivities.entrySet()) {
            if (entry.getKey().equals(veloceAppId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The app's last resumed activity in the given process, or null.
     */
    public static ActivityComponent getTopActivity(String veloceAppId, String processName) {
        LinkedList<ActivityComponent> resumed = getResumedActivities(veloceAppId);
        if (resumed != null) {
            // Walks from the newest entry backwards, so for resumed [A in main, B in remote, C in
            // main] and process main the result is C. TextUtils.equals also treats two null
            // process names as equal.
            for (Iterator<ActivityComponent> it = resumed.descendingIterator(); it.hasNext(); ) {
                ActivityComponent component = it.next();
                if (TextUtils.equals(component.processName, processName)) {
                    return component;
                }
            }
        }
        return null;
    }

    /**
     * Same entry-scanning lookup as getLifecycles, over the created map.
     */
    public static LinkedList<ActivityComponent> getCreatedActivities(String veloceAppId) {
        if (createdActivities == null || createdActivities.size() <= 0) {
            return null;
        }
        for (Map.Entry<String, LinkedList<ActivityComponent>> entry : createdActivities.entrySet()) {
            if (entry.getKey().equals(veloceAppId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the first listener of the given type, or null; lifecycles must not be null.
     */
    public static IActivityLifecycle findLifecycle(List<IActivityLifecycle> lifecycles, int type) {
        IActivityLifecycle lifecycle = null;
        Iterator<IActivityLifecycle> it = lifecycles.iterator();
        while (true) {
            if (it.hasNext()) {
                IActivityLifecycle item = it.next();
                if (type == item.getLifeCycleType()) {
                    lifecycle = item;
                    break;
                }
            } else {
                break;
            }
        }
        return lifecycle;
    }

    public static void unregisterLifecycle(String veloceAppId, int type) {
        if (!TextUtils.isEmpty(veloceAppId)) {
            // Only the first listener of the type is removed, and the app's list stays in the map
            // even when it becomes empty.
            List<IActivityLifecycle> lifecycles = getLifecycles(veloceAppId);
            if (lifecycles != null) {
                IActivityLifecycle lifecycle = findLifecycle(lifecycles, type);
                if (lifecycle != null) {
                    lifecycles.remove(lifecycle);
                }
            }
        }
    }

    public static void unregisterAll(String veloceAppId) {
        if (!TextUtils.isEmpty(veloceAppId) && lifecycleListeners != null && lifecycleListeners.size() > 0) {
            // Drops the whole listener list, so later dispatches for this id find no listeners
            // until a new registration creates a fresh list. The activity stacks are left
            // untouched.
            lifecycleListeners.remove(veloceAppId);
        }
    }

    public static void dispatchActivityCreated(ActivityComponent component, Bundle savedInstanceState) {
        if (component == null) {
            return;
        }
        // Recorded before listeners run, so a listener already sees this component in
        // getCreatedActivities.
        addCreatedActivity(component);
        List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (IActivityLifecycle listener : listeners) {
                listener.onActivityCreated(component, savedInstanceState);
            }
        }
    }

    // Paused callbacks are posted to the task executor instead of being called directly.
    public static void dispatchActivityPaused(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                // Each listener gets its own task holding the captured component, so a pause
                // callback can arrive after a later event that was dispatched synchronously on the
                // calling thread.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActivityPaused(component);
                    }
                });
            }
        }
    }

    // Appends the component, first removing the resumed entry with the same id if there is one.
    public static void addResumedActivity(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final String packageName = component.packageName;
        LinkedList<ActivityComponent> stacks = getResumedActivities(packageName);
        if (stacks != null) {
            // For stack [A, B, C], resuming B again gives [A, C, B], and an unseen id is appended.
            // component.id must be non-null, since it is the receiver of equals.
            boolean add = false;
            int i = 0;
            while (true) {
                if (i >= stacks.size()) {
                    break;
                }
                ActivityComponent existing = stacks.get(i);
                // Entries are matched by id. The existing one is removed and the new one goes to
                // the end, so each id appears at most once and the newest entry is last.
                if (component.id.equals(existing.id)) {
                    stacks.remove(i);
                    stacks.add(component);
                    add = true;
                    break;
                }
                i++;
            }
            if (!add) {
                stacks.add(component);
            }
        } else {
            // The first resumed activity for the app starts its stack.
            LinkedList<ActivityComponent> list = new LinkedList<>();
            list.add(component);
            resumedActivities.put(packageName, list);
        }
    }

    public static void dispatchActivityStarted(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onActivityStarted(component);
            }
        }
    }

    public static void dispatchActivityResumed(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        // The stack is updated before listeners run, so getTopActivity called from
        // onActivityResumed returns this component for its own process.
        addResumedActivity(component);
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onActivityResumed(component);
            }
        }
    }

    public static void dispatchActivityStopped(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onActivityStopped(component);
            }
        }
    }

    public static void dispatchActivitySaveInstanceState(final ActivityComponent component, Bundle outState) {
        if (component == null) {
            return;
        }
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onActivitySaveInstanceState(component, outState);
            }
        }
    }

    // Removes the last matching entry from the created and resumed stacks, then notifies listeners.
    public static void dispatchActivityDestroyed(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final String packageName = component.packageName;
        LinkedList<ActivityComponent> created = getCreatedActivities(packageName);
        if (created != null && !created.isEmpty()) {
            // Matching is by className ignoring case, not by id, and the scan runs from the end.
            // For created [A first, B, A second], destroying any A removes only the second A.
            int index = -1;
            int i = created.size() - 1;
            while (true) {
                if (i < 0) {
                    break;
                }
                ActivityComponent c = created.get(i);
                if (c != null && c.className.equalsIgnoreCase(component.className)) {
                    index = i;
                    break;
                }
                i--;
            }
            if (index != -1) {
                created.remove(index);
            }
        }
        // The same backwards className match on the resumed stack; a class with no entry leaves
        // the stack unchanged.
        LinkedList<ActivityComponent> resumed = getResumedActivities(packageName);
        if (resumed != null && !resumed.isEmpty()) {
            int index = -1;
            int i = resumed.size() - 1;
            while (true) {
                if (i < 0) {
                    break;
                }
                ActivityComponent c = resumed.get(i);
                if (c != null && c.className.equalsIgnoreCase(component.className)) {
                    index = i;
                    break;
                }
                i--;
            }
            if (index != -1) {
                resumed.remove(index);
            }
        }
        // Listeners are notified after both removals, so they no longer find the destroyed entry
        // in either stack.
        final List<IActivityLifecycle> listeners = getLifecycles(packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onActivityDestroyed(component);
            }
        }
    }

    public static void dispatchForegroundToBackground(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        // Foreground and background changes only notify listeners and leave the stacks untouched.
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onForegroundToBackground(component);
            }
        }
    }

    public static void dispatchBackgroundToForeground(final ActivityComponent component) {
        if (component == null) {
            return;
        }
        final List<IActivityLifecycle> listeners = getLifecycles(component.packageName);
        if (listeners != null && listeners.size() > 0) {
            for (final IActivityLifecycle listener : listeners) {
                listener.onBackgroundToForeground(component);
            }
        }
    }

    /**
     * Returns the first entry with the given id. Entries added through addResumedActivity have
     * unique ids, so there is at most one match. id must be non-null.
     */
    public static ActivityComponent findResumedActivity(String veloceAppId, String id) {
        LinkedList<ActivityComponent> resumedQueues = getResumedActivities(veloceAppId);
        if (resumedQueues != null && resumedQueues.size() > 0) {
            for (ActivityComponent component : resumedQueues) {
                if (id.equals(component.id)) {
                    return component;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the resumed stack there is no id check: each call appends, so creating the same
     * component twice leaves two entries.
     */
    public static void addCreatedActivity(ActivityComponent component) {
        if (component == null) {
            return;
        }
        String veloceAppId = component.packageName;
        LinkedList<ActivityComponent> stacks = getCreatedActivities(veloceAppId);
        if (stacks != null) {
            stacks.add(component);
        } else {
            LinkedList<ActivityComponent> created = new LinkedList<>();
            created.add(component);
            createdActivities.put(veloceAppId, created);
        }
    }
}
