/*
 * Tests that HookManager installs a stub process's hooks in a fixed order, and that a hook whose
 * install throws is dropped while later hooks still install. Before each test the process state is
 * reset and a newly built HookManager is put into the singleton holder, so hooks recorded by an
 * earlier test cannot shift the list indexes checked here.
 */
package com.baidu.veloce.hook.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.veloce.StubProcess;
import com.baidu.veloce.hook.handler.VeloceAppInstrumentation;
import com.baidu.veloce.hook.proxy.ActivityManagerProxyHook;
import com.baidu.veloce.hook.proxy.ProxyHookInstaller;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import reflect.system.android.app.ActivityThread;

@RunWith(RobolectricTestRunner.class)
public class HookManagerTest {

    @Before
    public void freshManager() throws Exception {
        FreshProcess.start();
        // callConstructor builds the instance by reflection whatever the constructor's visibility.
        // Without this, getInstance would return the manager an earlier test filled.
        HookManager.InstanceHolder.INSTANCE = ReflectionHelpers.callConstructor(HookManager.class);
    }

    @After
    public void restoreInstrumentation() throws Exception {
        // @After runs even when a test fails, so a stub process started by a test is always ended
        // before the next one.
        StubProcess.end();
    }

    /** The core of a stub process installs the runtime's hooks, the Instrumentation first. */
    @Test
    public void aStubProcessInstallsTheRuntimesHooks() throws Exception {
        StubProcess.start();

        List<BaseHook> hooks = HookManager.getInstance().hooks;
        // The index checks fix the order: the proxy-hook installer comes first, then the
        // activity-manager hook.
        assertTrue(hooks.get(0) instanceof ProxyHookInstaller);
        assertTrue(hooks.get(1) instanceof ActivityManagerProxyHook);
        // The thread's Instrumentation, read through the reflection field, must now be the
        // runtime's own class.
        assertTrue(ActivityThread.mInstrumentation.get(ActivityThread.currentActivityThread.call())
                instanceof VeloceAppInstrumentation);
    }

    /** A hook whose install throws is left out, and the ones after it still install. */
    @Test
    public void aFailedInstallIsLeftOutAndTheRestGoOn() {
        Context app = RuntimeEnvironment.getApplication();
        HookManager manager = HookManager.getInstance();
        Hook failing = new Hook(app, true);
        Hook working = new Hook(app, false);
        // The failing hook goes first. Its ClassNotFoundException has to be caught inside
        // installHook, or the test would end in an error here.
        manager.installHook(failing);
        manager.installHook(working);
        assertTrue(failing.tried);
        // Only the working hook is kept. The == check asserts the same object, not merely an equal
        // one.
        assertEquals(1, manager.hooks.size());
        assertTrue(manager.hooks.get(0) == working);
    }

    /**
     * Test hook with no registry: install records that it was called and throws when fails is set.
     */
    private static class Hook extends BaseHook {
        final boolean fails;
        boolean tried;

        Hook(Context context, boolean fails) {
            super(context);
            this.fails = fails;
        }

        @Override
        public HookRegistry createHookHelper() {
            return null;
        }

        @Override
        public void install() throws ClassNotFoundException {
            tried = true;
            if (fails) {
                throw new ClassNotFoundException("android.os.IMissingService");
            }
        }
    }
}
