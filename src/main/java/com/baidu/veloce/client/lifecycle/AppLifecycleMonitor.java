/*
 * Forwards an app's activity lifecycle callbacks to AppManagerClient on TaskExecutor tasks. It
 * also works out when the process moves between foreground and background, using a shared count of
 * started activities. Each dispatch…2 method turns the activity into an ActivityComponent
 * (package, activity class, process) inside its task, logs it, and passes it to the matching
 * client method. Started and stopped events change the count, and on a 0-to-1 or 1-to-0 step they
 * queue a separate switch task. That task checks the count and the foreground flag again under the
 * class lock, so each transition sends at most one switch, and none if the count has moved back
 * before the task runs.
 */
package com.baidu.veloce.client.lifecycle;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.pm.AppManagerClient;

public class AppLifecycleMonitor {

    /**
     * Number of started but not yet stopped activities. It is changed through the synchronized
     * methods below, which hold the same AppLifecycleMonitor.class lock that the switch tasks
     * take.
     */
    public static int activityCount;

    /**
     * Returns the value before the increment, so a result of 0 means this call moved the count
     * from 0 to 1.
     */
    public static synchronized int incrementActivityCount() {
        return activityCount++;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Also returns the value before the change, so a result of 1 means the count went from 1 to 0
     * and the last started activity has stopped.
     */
    public static synchronized int decrementActivityCount() {
        return activityCount--;
    }

    /**
     * Whether the last switch sent was to the foreground. The switch tasks test and set it while
     * holding the class lock, which stops two switches in a row in the same direction.
     */
    public static boolean foreground;


    /**
     * The activity and bundle are captured by the task and read later on an executor thread, not
     * inside the lifecycle callback itself.
     */
    public static void dispatchActivityCreated2(final Activity activity, final Bundle savedInstanceState) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityCreated():pkg="
                        + component.packageName + ",activity=" + component.activityName + " process=" + component.processName);
                AppManagerClient.getInstance().dispatchActivityCreated(component, savedInstanceState);
            }
        });
    }

    public static void dispatchActivitySaveInstanceState2(final Activity activity, final Bundle outState) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivitySaveInstanceState():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivitySaveInstanceState(component, outState);
            }
        });
    }

    public static void dispatchActivityResumed2(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityResumed():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivityResumed(component);
            }
        });
    }

    /**
     * Reads the Activity's ActivityInfo through the reflection accessor for its mActivityInfo
     * field. It copies the package name, class name and process name into a new ActivityComponent.
     */
    public static ActivityComponent getActivityComponent(Activity activity) {
        ActivityInfo aInfo = reflect.system.android.app.Activity.mActivityInfo.get(activity);
        return new ActivityComponent(aInfo.packageName, aInfo.name, aInfo.processName);
    }

    public static void dispatchActivityStarted2(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityStarted():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivityStarted(component);
                // Counted after onActivityStarted, so the client sees the start before any
                // foreground switch.
                // Only the 0 to 1 step means entering the foreground. A second started activity
                // (count 2) sends nothing. The step is read from the increment itself: the tasks
                // run on a pool, and another task may change the count before it is read again.
                if (incrementActivityCount() == 0) {
                    enterForeground(activity);
                }
            }
        });
    }

    public static void dispatchActivityStopped2(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityStopped():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivityStopped(component);
                // Example: with two activities started the count is 2. The first stop returns 2
                // and sends nothing. The second returns 1, leaving the count at 0, and queues the
                // background switch.
                if (decrementActivityCount() == 1) {
                    enterBackground(activity);
                }
            }
        });
    }

    public static void dispatchActivityPaused2(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityPaused():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivityPaused(component);
            }
        });
    }

    public static void dispatchActivityDestroyed2(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                VeloceLog.log("VeloceAppLifecycleMonitor", "dispatchActivityDestroyed():pkg="
                        + component.packageName + ",activity=" + component.activityName);
                AppManagerClient.getInstance().dispatchActivityDestroyed(component);
            }
        });
    }

    /**
     * Only queues the switch task; whether a switch is actually sent is decided when that task
     * runs.
     */
    public static void enterBackground(Activity activity) {
        dispatchForegroundToBackground(activity);
    }

    public static void enterForeground(Activity activity) {
        dispatchBackgroundToForeground(activity);
    }

    public static void dispatchBackgroundToForeground(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                synchronized (AppLifecycleMonitor.class) {
                    // Skips if the app is already in the foreground, or if every started activity
                    // has stopped again between the increment and this task, as with a start
                    // quickly followed by a stop.
                    if (foreground || activityCount == 0) {
                        return;
                    }
                    VeloceLog.log("VeloceAppLifecycleMonitor", "onBackgroundToForeground():"
                            + "Switch to foreground: null --> activity:pkg=" + component.packageName + ",activity=" + component.activityName);
                    // The flag is set before the client call, and both happen inside the lock, so
                    // a background switch task waiting on the lock sees the new state.
                    setForeground(true);
                    AppManagerClient.getInstance().dispatchBackgroundToForeground(component);
                }
            }
        });
    }

    public static void dispatchForegroundToBackground(final Activity activity) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ActivityComponent component = getActivityComponent(activity);
                synchronized (AppLifecycleMonitor.class) {
                    // Mirror of the foreground check. Nothing is sent unless a foreground switch
                    // was sent earlier and no activity has started again since the decrement.
                    if (!foreground || activityCount > 0) {
                        return;
                    }
                    VeloceLog.log("VeloceAppLifecycleMonitor", "onForegroundToBackground():"
                            + "Switch to background: activity --> null, last activity:pkg=" + component.packageName + ",activity=" + component.activityName);
                    setForeground(false);
                    AppManagerClient.getInstance().dispatchForegroundToBackground(component);
                }
            }
        });
    }

    /**
     * Returns its argument unchanged; callers in this class ignore the result.
     */
    public static boolean setForeground(boolean pForeground) {
        AppLifecycleMonitor.foreground = pForeground;
        return pForeground;
    }
}
