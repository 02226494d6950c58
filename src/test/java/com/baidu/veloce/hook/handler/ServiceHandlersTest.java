/*
 * Tests that a service hook's registry swaps a plugin's package argument for the host's before the
 * call reaches the real service. A fake IAlarmManager records args[0] of every call it gets.
 * ProxyUtil.newProxyOf puts AlarmServiceHook in front of it, so each call on alarms passes through
 * the hook to the fake, and seen lists in call order what arrived.
 */
package com.baidu.veloce.hook.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IAlarmManager;

import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.hook.service.AlarmServiceHook;
import com.baidu.veloce.util.ProxyUtil;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The service hooks' registries: a call that carries a plugin's package reaches the service with
 * the host's.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHandlersTest {
    private static final String TETRIS = "com.example.minigame.tetris";

    private Application app;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Records a plugin package as installed in the runtime. */
    static void installed(Application app, String pkg) {
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = pkg;
        info.state = VeloceAppInfo2.InstallState.INSTALLED;
        // The record is saved in the INSTALLED state. The assertion checks that
        // VeloceCore.isAppInstalled sees it, which the package swap depends on.
        PackageDatabase.getInstance().saveAppInfo(app, info);
        assertTrue(VeloceCore.isAppInstalled(pkg));
    }

    @Test
    public void aPluginsPackageReachesTheServiceAsTheHostsAndOthersStay() throws Exception {
        installed(app, TETRIS);
        List<String> seen = new ArrayList<String>();
        AlarmServiceHook hook = new AlarmServiceHook(app);
        hook.setTarget(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAlarmManager.class}, (proxy, method, args) -> {
                    // Every call made here has a String first argument, so the cast holds for
                    // removeAll and setTimeZone.
                    seen.add((String) args[0]);
                    return null;
                }));
        // The proxy implements the interfaces of the fake's runtime class, so it can be cast to
        // IAlarmManager.
        IAlarmManager alarms = (IAlarmManager) ProxyUtil.newProxyOf(hook.target.getClass(), hook);
        alarms.removeAll(TETRIS);
        alarms.removeAll("com.other.app");
        // An unregistered call passes as it is.
        alarms.setTimeZone(TETRIS);
        // In call order: the plugin package became the host's, the other package stayed, and
        // setTimeZone, which has no registered hook, kept TETRIS.
        assertEquals(List.of(app.getPackageName(), "com.other.app", TETRIS), seen);
    }
}
