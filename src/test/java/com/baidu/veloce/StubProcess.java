package com.baidu.veloce;

import android.app.Application;
import android.app.Instrumentation;

import com.baidu.veloce.hook.handler.VeloceAppInstrumentation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import reflect.system.android.app.ActivityThread;

/** The test's process as the runtime's stub process :p00, with its core started as on a device. */
public final class StubProcess {

    private StubProcess() {
    }

    /** The process becomes :p00 and its core starts, as the stub provider's attach starts it. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName() + ":p00");
        ReflectionHelpers.setStaticField(VeloceCore.class, "sInstance", null);
        VeloceCore.getInstance().init(app);
    }

    /** The process ends: the thread gets its own Instrumentation back for Robolectric's teardown. */
    public static void end() throws Exception {
        Object thread = ActivityThread.currentActivityThread.call();
        Instrumentation current = ActivityThread.mInstrumentation.get(thread);
        if (current instanceof VeloceAppInstrumentation) {
            ActivityThread.mInstrumentation.set(thread, ((VeloceAppInstrumentation) current).delegate);
        }
    }
}
