/*
 * Tests the activity-manager rewriting in two ways. The startActivity hook is called directly on
 * an argument array, which it rewrites in place. The service tests instead put an
 * ActivityManagerProxyHook in front of a fake IActivityManager built with java.lang.reflect.Proxy.
 * The fake records each call's argument array in calls, so the assertions read exactly what the
 * system would have received. The unbind test depends on a bind having reached the fake first.
 */
package com.baidu.veloce.hook.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.IActivityManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.veloce.TetrisPlugin;
import com.baidu.veloce.hook.base.MethodHook;
import com.baidu.veloce.hook.proxy.ActivityManagerProxyHook;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity-manager hook's start rule: a plugin activity's intent is put onto a stub activity's
 * intent that carries the plugin's intent, and the calling package becomes the host's; a plugin
 * service's intent is put onto a stub service's intent the same way, and an unbind names the
 * connection the system was given at the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityManagerHookHandlerTest {
    private static final String TETRIS = "com.example.minigame.tetris";

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        TetrisPlugin.install();
    }

    @Test
    public void startActivityPutsAPluginActivityOntoAStubAndLeavesOtherIntentsAlone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManagerHookHandler handler = new ActivityManagerHookHandler(context);
        // methodHooks maps a method name to its hook. The cast to MethodHook exposes
        // beforeInvoke2.
        MethodHook hook = (MethodHook) handler.methodHooks.get("startActivity");
        Method startActivity = Object.class.getMethod("toString");

        Intent game = new Intent().setClassName(TETRIS, TETRIS + ".GameActivity").putExtra("level", 3);
        // Layout the hook reads: index 1 is the calling package and index 2 is the intent.
        Object[] args = {null, TETRIS, game, null};
        // beforeInvoke2 returns false and rewrites args in place, so the checks below read args
        // after the call.
        assertFalse(hook.beforeInvoke2(null, startActivity, args));
        Intent stub = (Intent) args[2];
        // A standard-mode plugin activity lands on Standard00 of process p00, in the host's
        // package.
        assertEquals(new ComponentName(context.getPackageName(), ActivityStub.P00.Standard00.class.getName()),
                stub.getComponent());
        // The plugin intent rides along as the OldIntent parcelable extra, with its component and
        // its extras (level 3) intact.
        Intent old = stub.getParcelableExtra("com.baidu.browser.veloce.OldIntent");
        assertEquals(game.getComponent(), old.getComponent());
        assertEquals(3, old.getIntExtra("level", 0));
        // The calling package at index 1 is replaced by the host's package.
        assertEquals(context.getPackageName(), args[1]);

        // An intent of the host itself passes as it is.
        Intent own = new Intent().setClassName(context.getPackageName(), "com.example.Own");
        args = new Object[]{null, context.getPackageName(), own, null};
        assertFalse(hook.beforeInvoke2(null, startActivity, args));
        // Identity check: the host's own intent object stays in the array, and no OldIntent extra
        // is added to it.
        assertTrue(args[2] == own);
        assertNull(own.getParcelableExtra("com.baidu.browser.veloce.OldIntent"));
    }

    @Test
    public void startServicePutsAPluginServiceOntoAStub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // startService layout: the intent is at index 1 and the host package at index 4.
        // calls.get(0)[1] is therefore the intent the system received.
        hookOverSystem(context).invoke(null, method("startService"),
                new Object[]{null, music(), null, false, context.getPackageName(), null, 0});

        assertOnAStub(context, (Intent) calls.get(0)[1]);
    }

    @Test
    public void bindServiceInstancePutsAPluginServiceOntoAStub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // bindServiceInstance layout (see bindArgs): the intent is at index 2 and the connection
        // at index 4.
        hookOverSystem(context).invoke(null, method("bindServiceInstance"), bindArgs(context, new Connection()));

        assertOnAStub(context, (Intent) calls.get(0)[2]);
    }

    @Test
    public void unbindServiceWithThePluginsConnectionUnbindsTheConnectionTheSystemHolds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManagerProxyHook hook = hookOverSystem(context);
        Connection connection = new Connection();
        hook.invoke(null, method("bindServiceInstance"), bindArgs(context, connection));

        // The fake removes every recorded bind whose index 4 is the given connection, by identity,
        // and returns whether any went. True plus an empty list means the hook handed
        // unbindService the very object that reached the system at the bind.
        assertEquals(true, hook.invoke(null, method("unbindService"), new Object[]{connection}));
        assertTrue(calls.isEmpty());
    }

    /** What the system holds: each start's and bind's arguments; unbindService drops the binds of its connection. */
    private final List<Object[]> calls = new ArrayList<>();

    private ActivityManagerProxyHook hookOverSystem(Context context) {
        ActivityManagerProxyHook hook = new ActivityManagerProxyHook(context);
        // In the fake, unbindService returns a Boolean from removeIf. Every other call is recorded
        // and returns null for startService (its result is not a number) or 1 otherwise.
        hook.setTarget(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IActivityManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("unbindService")) {
                        return calls.removeIf(call -> call[4] == args[0]);
                    }
                    calls.add(args);
                    return method.getName().equals("startService") ? null : 1;
                }));
        return hook;
    }

    /**
     * A plugin service counts as on a stub when the component is in the host package and the
     * OldIntent extra holds MusicService's component.
     */
    private static void assertOnAStub(Context context, Intent stub) {
        assertEquals(context.getPackageName(), stub.getComponent().getPackageName());
        Intent old = stub.getParcelableExtra("com.baidu.browser.veloce.OldIntent");
        assertEquals(music().getComponent(), old.getComponent());
    }

    private static Intent music() {
        return new Intent().setClassName(TETRIS, TETRIS + ".MusicService");
    }

    private static Object[] bindArgs(Context context, IServiceConnection connection) {
        // The connection sits at index 4, where the fake's unbindService match looks.
        return new Object[]{null, null, music(), null, connection, 1L, null, context.getPackageName(), 0};
    }

    /**
     * Matches on the name alone and returns the first public method getMethods lists. An unknown
     * name fails the test with that name.
     */
    private static Method method(String name) {
        for (Method method : IActivityManager.class.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * A do-nothing binder connection. Only its object identity matters to the unbind match.
     */
    private static class Connection extends IServiceConnection.Stub {
        @Override
        public void connected(ComponentName name, IBinder service, boolean dead) {
        }
    }
}
