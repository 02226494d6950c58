package reflect.system.android.app;

import android.app.Application;

import reflect.system.RefStaticMethod;

/** The hidden android.app.ActivityThread: the process's first application. */
public class ActivityThread {
    private static final RefStaticMethod<Application> currentApplication =
            RefStaticMethod.of("android.app.ActivityThread", "currentApplication");

    /** @return the application that the process started with, or null */
    public static Application getInitialApplication() {
        try {
            return currentApplication != null ? currentApplication.call() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
