package com.baidu.veloce.veloceapp.menu;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The plugin activities of this process as the runtime's menu sees them: which ones live, which
 * are started, and which one is in front. The runtime's Instrumentation reports each lifecycle
 * step here. No menu is shown in this build, so this is the bookkeeping alone.
 */
public class ActivityMenuManager {
    private static volatile ActivityMenuManager sInstance;

    /** Live activities (created, not destroyed), each with whether it is started. */
    private final Map<Activity, Boolean> activities =
            Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());
    private volatile WeakReference<Activity> resumed = new WeakReference<Activity>(null);

    public static ActivityMenuManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityMenuManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityMenuManager();
                }
            }
        }
        return sInstance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.put(activity, Boolean.FALSE);
    }

    /** The menu keeps nothing of its own in an activity's saved state. */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        activities.put(activity, Boolean.TRUE);
    }

    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    public void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<Activity>(null);
        }
    }

    public void onActivityStopped(Activity activity) {
        if (activities.containsKey(activity)) {
            activities.put(activity, Boolean.FALSE);
        }
    }

    public void onActivityDestroyed(Activity activity) {
        onActivityPaused(activity);
        activities.remove(activity);
    }
}
