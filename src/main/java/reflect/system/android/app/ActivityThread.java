package reflect.system.android.app;

import android.app.Application;
import android.app.Instrumentation;
import android.os.IBinder;

import java.util.Map;

import reflect.system.RefMethod;
import reflect.system.RefObject;
import reflect.system.RefStaticMethod;

/**
 * The hidden android.app.ActivityThread: the process's thread object, its first application, its
 * activities by token and its Instrumentation.
 */
public class ActivityThread {
    private static final RefStaticMethod<Application> currentApplication =
            RefStaticMethod.of("android.app.ActivityThread", "currentApplication");
    public static final RefStaticMethod<Object> currentActivityThread =
            RefStaticMethod.of("android.app.ActivityThread", "currentActivityThread");
    /** The records of the process's activities, by activity token. */
    public static final RefObject<Map<IBinder, ?>> mActivities =
            RefObject.of("android.app.ActivityThread", "mActivities");
    /** getActivity(IBinder token): the Activity of a token, or null. */
    public static final RefMethod<Object> getActivity =
            RefMethod.of("android.app.ActivityThread", "getActivity", IBinder.class);
    public static final RefMethod<Instrumentation> getInstrumentation =
            RefMethod.of("android.app.ActivityThread", "getInstrumentation");
    /** The Instrumentation through which the thread creates and drives its components. */
    public static final RefObject<Instrumentation> mInstrumentation =
            RefObject.of("android.app.ActivityThread", "mInstrumentation");

    /** @return the application that the process started with, or null */
    public static Application getInitialApplication() {
        try {
            return currentApplication != null ? currentApplication.call() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
