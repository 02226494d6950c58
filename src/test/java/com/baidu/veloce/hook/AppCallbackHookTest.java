package com.baidu.veloce.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.baidu.veloce.compat.app.ActivityThreadCompat;
import com.baidu.veloce.hook.handler.AppCallbackHandler;
import com.baidu.veloce.util.reflect.ReflectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * AppCallbackHook puts its handler on ActivityThread's mH once, in front of the callback that was
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCallbackHookTest {

    @Test
    public void theHandlerGoesOnMhOnceAndPassesMessagesToTheOldCallback() throws Exception {
        Handler mH = (Handler) ReflectUtils.readField(ActivityThreadCompat.getActivityThread(), "mH");
        List<Integer> seen = new ArrayList<Integer>();
        ReflectUtils.setField(mH, "mCallback", (Handler.Callback) msg -> seen.add(msg.what));

        AppCallbackHook hook = new AppCallbackHook(RuntimeEnvironment.getApplication());
        hook.install();
        Object installed = ReflectUtils.readField(mH, "mCallback");
        assertTrue(installed instanceof AppCallbackHandler);
        new AppCallbackHook(RuntimeEnvironment.getApplication()).install();
        assertSame(installed, ReflectUtils.readField(mH, "mCallback"));

        assertTrue(((Handler.Callback) installed).handleMessage(Message.obtain(mH, 159)));
        assertEquals(List.of(159), seen);
    }
}
