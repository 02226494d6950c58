/*
 * Tests AppCallbackHook and its AppCallbackHandler against Robolectric's ActivityThread. The first
 * test plants a recording callback on mH, installs the hook twice and checks that the handler goes
 * in once and still hands messages to the planted callback. The second test builds a
 * ClientTransaction whose launch item targets a stub activity, with the plugin's ActivityInfo as
 * an extra, and checks that the handler retargets the intent. After each test StubProcess.end()
 * restores the thread's own Instrumentation.
 */
package com.baidu.veloce.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.baidu.veloce.StubProcess;
import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.hook.handler.AppCallbackHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AppCallbackHook puts its handler on ActivityThread's mH once, in front of the callback that was
 * there, and points the launch of a stub activity at the plugin activity it stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCallbackHookTest {

    @After
    public void endStubProcess() throws Exception {
        // Restores the Instrumentation the core may have replaced, so Robolectric's teardown
        // works.
        StubProcess.end();
    }

    @Test
    public void theHandlerGoesOnMhOnceAndPassesMessagesToTheOldCallback() throws Exception {
        Handler mH = (Handler) ReflectUtils.readField(ActivityThreadCompat.getActivityThread(), "mH");
        List<Integer> seen = new ArrayList<Integer>();
        // Stands in as the callback that was there before; it records each message's what.
        ReflectUtils.setField(mH, "mCallback", (Handler.Callback) msg -> seen.add(msg.what));

        AppCallbackHook hook = new AppCallbackHook(RuntimeEnvironment.getApplication());
        hook.install();
        Object installed = ReflectUtils.readField(mH, "mCallback");
        assertTrue(installed instanceof AppCallbackHandler);
        // A second hook on the same mH leaves the first handler in place.
        new AppCallbackHook(RuntimeEnvironment.getApplication()).install();
        assertSame(installed, ReflectUtils.readField(mH, "mCallback"));

        // The handler returns true and still passes what 159 to the earlier callback.
        assertTrue(((Handler.Callback) installed).handleMessage(Message.obtain(mH, 159)));
        assertEquals(List.of(159), seen);
    }

    @Test
    public void aStubActivitysLaunchIsPointedAtThePluginActivity() throws Exception {
        FreshProcess.start();
        // The process becomes :p00 with the core started, as it would be in a stub process.
        StubProcess.start();
        ActivityInfo plugin = new ActivityInfo();
        plugin.packageName = "com.example.minigame.tetris";
        plugin.name = "com.example.minigame.tetris.GameActivity";
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.baidu.veloce.stub.ActivityStub$P00$Standard00"))
                .putExtra("com.baidu.browser.veloce.OldInfo", plugin);
        Object launch = ReflectionHelpers.callConstructor(
                Class.forName("android.app.servertransaction.LaunchActivityItem"));
        ReflectUtils.setField(launch, "mIntent", intent);
        Object transaction = ReflectionHelpers.callConstructor(
                Class.forName("android.app.servertransaction.ClientTransaction"));
        // A transaction holding just this launch item.
        ReflectUtils.setField(transaction, "mTransactionItems", Collections.singletonList(launch));

        new AppCallbackHandler(RuntimeEnvironment.getApplication(), null, null)
                .handleMessage(Message.obtain(null, 159, transaction));
        // The same intent object is rewritten to the plugin's component, and the extra is kept.
        assertEquals(new ComponentName(plugin.packageName, plugin.name), intent.getComponent());
        assertTrue(intent.hasExtra("com.baidu.browser.veloce.OldInfo"));
    }
}
