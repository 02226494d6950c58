/*
 * Tests the runtime Instrumentation in a stub process. An activity created from a stub intent must
 * take the plugin activity's landscape orientation and fullscreen theme. That intent carries the
 * plugin's ActivityInfo as the OldInfo extra and the stub's as NewInfo. Each test resets the
 * process, starts a stub process whose core swaps in the Instrumentation, and ends it afterwards.
 */
package com.baidu.veloce.hook.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.baidu.veloce.StubProcess;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In a stub process the core puts the runtime's Instrumentation in the thread's way, and an
 * activity started with a stub intent takes the plugin activity's orientation and theme.
 */
@RunWith(RobolectricTestRunner.class)
public class VeloceAppInstrumentationTest {

    @Before
    public void startStubProcess() throws Exception {
        FreshProcess.start();
        StubProcess.start();
    }

    @After
    public void endStubProcess() throws Exception {
        StubProcess.end();
    }

    @Test
    public void aStubActivityTakesThePluginActivitysOrientationAndTheme() {
        // create() drives the activity through the thread's Instrumentation, which
        // StubProcess.start replaced. That replacement is where the plugin look has to come from.
        Activity activity = Robolectric.buildActivity(ActivityStub.P00.Standard00.class, stubIntent()).create().get();
        assertPluginLook(activity);
    }

    /** The application context's resources may be missing: the theme is still applied. */
    @Test
    public void aMissingApplicationResourcesStopsNothing() {
        // NoAppResources hands back an application context whose getResources returns null. create
        // must still finish, and both checks must still pass.
        Activity activity = Robolectric.buildActivity(NoAppResources.class, stubIntent()).create().get();
        assertPluginLook(activity);
    }

    private static Intent stubIntent() {
        Context app = RuntimeEnvironment.getApplication();
        // The plugin activity's info: its landscape orientation and fullscreen theme are what the
        // activity must end up with.
        ActivityInfo target = new ActivityInfo();
        target.packageName = "com.example.minigame.tetris";
        target.name = "com.example.minigame.tetris.GameActivity";
        target.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        target.theme = android.R.style.Theme_NoTitleBar_Fullscreen;
        // The stub's info: the stub class in the host package, running in the host's :p00 process.
        ActivityInfo stub = new ActivityInfo();
        stub.packageName = app.getPackageName();
        stub.name = ActivityStub.P00.Standard00.class.getName();
        stub.processName = app.getPackageName() + ":p00";
        // The component is the stub class itself. Both ActivityInfo objects travel as parcelable
        // extras.
        return new Intent().setComponent(new ComponentName(app, ActivityStub.P00.Standard00.class))
                .putExtra("com.baidu.browser.veloce.OldInfo", target)
                .putExtra("com.baidu.browser.veloce.NewInfo", stub);
    }

    private static void assertPluginLook(Activity activity) {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Reads windowFullscreen from the resolved theme. It is true only if the fullscreen theme
        // was applied, and the default is false.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        assertTrue(a.getBoolean(0, false));
        a.recycle();
    }

    /** A plugin activity whose application context has no resources. */
    public static class NoAppResources extends Activity {
        @Override
        public Context getApplicationContext() {
            // Wraps the real base context and overrides only getResources.
            return new ContextWrapper(getBaseContext()) {
                @Override
                public Resources getResources() {
                    return null;
                }
            };
        }
    }
}
