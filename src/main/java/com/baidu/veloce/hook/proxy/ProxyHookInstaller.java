package com.baidu.veloce.hook.proxy;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.hook.base.BaseHook;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.handler.VeloceAppInstrumentation;

import reflect.system.RefObject;
import reflect.system.android.app.ActivityThread;

/**
 * Puts the runtime's Instrumentation (VeloceAppInstrumentation) in the way of the process's
 * components. As a hook it wraps ActivityThread's mInstrumentation, so every activity and
 * application the thread makes from then on goes through it; install(Activity) also points an
 * activity's own mInstrumentation at it (an activity calls its start, resume, pause and stop
 * through that field), and install(Application) makes sure the thread's is the runtime's.
 */
public class ProxyHookInstaller extends BaseHook {
    private static final String TAG = "ProxyHookInstaller";
    private static final RefObject<Instrumentation> activityInstrumentation =
            RefObject.of("android.app.Activity", "mInstrumentation");

    public ProxyHookInstaller(Context context) {
        super(context);
    }

    /** Its work is a field swap: no method hooks. */
    @Override
    public HookRegistry createHookHelper() {
        return null;
    }

    /**
     * Wraps the thread's Instrumentation in a VeloceAppInstrumentation, once.
     *
     * @throws IllegalStateException when this build has no ActivityThread or mInstrumentation
     */
    @Override
    public void install() {
        Object thread = currentActivityThread();
        if (thread == null || ActivityThread.mInstrumentation == null) {
            throw new IllegalStateException("no ActivityThread.mInstrumentation");
        }
        Instrumentation current = ActivityThread.mInstrumentation.get(thread);
        if (!(current instanceof VeloceAppInstrumentation)) {
            ActivityThread.mInstrumentation.set(thread, new VeloceAppInstrumentation(context, current));
            VeloceLog.info(TAG, "instrumentation installed around " + current);
        }
    }

    /** Points the activity's own mInstrumentation at the thread's VeloceAppInstrumentation. */
    public static void install(Activity activity) {
        VeloceAppInstrumentation instrumentation = threadInstrumentation();
        if (instrumentation != null && activityInstrumentation != null
                && activityInstrumentation.get(activity) != instrumentation) {
            activityInstrumentation.set(activity, instrumentation);
        }
    }

    /**
     * Wraps the thread's Instrumentation if that is not done yet, with the host's application of
     * the process (else this one) as the runtime's host context.
     */
    public static void install(Application application) {
        if (threadInstrumentation() == null) {
            Application host = ActivityThread.getInitialApplication();
            try {
                new ProxyHookInstaller(host != null ? host : application).install();
            } catch (RuntimeException e) {
                VeloceLog.error(TAG, "install", e);
            }
        }
    }

    /** @return the thread's Instrumentation if it is the runtime's, else null */
    private static VeloceAppInstrumentation threadInstrumentation() {
        Object thread = currentActivityThread();
        if (thread == null || ActivityThread.mInstrumentation == null) {
            return null;
        }
        Instrumentation current = ActivityThread.mInstrumentation.get(thread);
        return current instanceof VeloceAppInstrumentation ? (VeloceAppInstrumentation) current : null;
    }

    private static Object currentActivityThread() {
        try {
            return ActivityThread.currentActivityThread != null
                    ? ActivityThread.currentActivityThread.call() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
