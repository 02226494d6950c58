package com.baidu.veloce.compat.app;

import reflect.system.android.app.ActivityThread;

/** The process's ActivityThread object, reached by reflection. */
public class ActivityThreadCompat {

    /** @return the current ActivityThread, or null when it cannot be reached */
    public static Object getActivityThread() {
        try {
            return ActivityThread.currentActivityThread != null
                    ? ActivityThread.currentActivityThread.call() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
