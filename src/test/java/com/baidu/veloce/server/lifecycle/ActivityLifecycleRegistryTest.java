/*
 * Drives the static lifecycle registry through its dispatch methods and reads back its listener
 * lists and activity stacks. FreshProcess.start() clears the registry's listener map and its
 * created and resumed stacks before each test, so each test sees only what it registered and
 * dispatched. Recorder logs event names in arrival order, so a test can compare the exact sequence
 * a listener heard.
 */
package com.baidu.veloce.server.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.baidu.veloce.client.lifecycle.ActivityComponent;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server's lifecycle registry: listeners per app, one per type, and the stacks of created and
 * resumed activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleRegistryTest {
    /**
     * The package name is the key the registry files listeners under, and the first argument of
     * every ActivityComponent built here.
     */
    private static final String GAME = "com.example.minigame.tetris";

    /**
     * The registry is static, so listeners and stacks from the other test would otherwise still be
     * there and would also receive this test's events.
     */
    @Before
    public void start() throws Exception {
        FreshProcess.start();
    }

    @Test
    public void aListenerOfTheSameTypeReplacesTheOldOneAndExitDropsThemAll() {
        // first and second share type 1 and other has type 2, so only second should displace
        // first.
        Recorder first = new Recorder(1);
        Recorder other = new Recorder(2);
        Recorder second = new Recorder(1);
        ActivityLifecycleRegistry.registerLifecycle(GAME, first);
        ActivityLifecycleRegistry.registerLifecycle(GAME, other);
        ActivityLifecycleRegistry.registerLifecycle(GAME, second);
        // other comes before second, so the type-1 replacement is appended at the end rather than
        // taking first's old slot.
        assertEquals(Arrays.asList(other, second), ActivityLifecycleRegistry.getLifecycles(GAME));

        ActivityLifecycleRegistry.dispatchActivityStarted(new ActivityComponent(GAME, GAME + ".Main", "p00"));
        // first was dropped at the third registration, so it hears nothing from this dispatch.
        assertEquals(0, first.events.size());
        assertEquals(Arrays.asList("started"), second.events);
        assertEquals(Arrays.asList("started"), other.events);

        // Events of another app reach none of them.
        ActivityLifecycleRegistry.dispatchActivityStarted(new ActivityComponent("other.app", "other.app.Main", "p01"));
        // Still one event, from the first dispatch only.
        assertEquals(1, second.events.size());

        // Unregistering by type 2 removes other and leaves the type-1 listener.
        ActivityLifecycleRegistry.unregisterLifecycle(GAME, 2);
        assertEquals(Arrays.asList(second), ActivityLifecycleRegistry.getLifecycles(GAME));
        // The default lifecycle's app-exit handler removes the app's whole entry, so the lookup
        // then gives null rather than an empty list.
        new DefaultActivityLifecycle().onVeloceAppExit(GAME);
        assertNull(ActivityLifecycleRegistry.getLifecycles(GAME));
    }

    @Test
    public void theStacksFollowCreateResumeAndDestroy() {
        ActivityComponent main = new ActivityComponent(GAME, GAME + ".Main", "p00");
        ActivityComponent level = new ActivityComponent(GAME, GAME + ".Level", "p00");
        // mainAgain is a separate object with the same class and the same third argument as main.
        ActivityComponent mainAgain = new ActivityComponent(GAME, GAME + ".Main", "p00");
        Recorder recorder = new Recorder(1);
        ActivityLifecycleRegistry.registerLifecycle(GAME, recorder);

        ActivityLifecycleRegistry.dispatchActivityCreated(main, null);
        ActivityLifecycleRegistry.dispatchActivityResumed(main);
        ActivityLifecycleRegistry.dispatchActivityCreated(level, null);
        ActivityLifecycleRegistry.dispatchActivityResumed(level);
        ActivityLifecycleRegistry.dispatchActivityCreated(mainAgain, null);
        ActivityLifecycleRegistry.dispatchActivityResumed(mainAgain);
        // The created stack keeps both Main entries, in creation order.
        assertEquals(Arrays.asList(main, level, mainAgain), ActivityLifecycleRegistry.getCreatedActivities(GAME));
        // A second resume of the same activity replaces the first and goes last: it is the top.
        assertEquals(Arrays.asList(level, mainAgain), ActivityLifecycleRegistry.getResumedActivities(GAME));
        // main's own resume is gone from the resumed stack, yet a lookup with main's id returns
        // mainAgain, so the two components share that id.
        assertEquals(mainAgain, ActivityLifecycleRegistry.findResumedActivity(GAME, main.id));
        // The top activity for "p00" is the last resumed entry.
        assertEquals(mainAgain, ActivityLifecycleRegistry.getTopActivity(GAME, "p00"));

        // A destroy takes the last entry of its class from each stack, before the listeners hear it.
        ActivityLifecycleRegistry.dispatchActivityDestroyed(mainAgain);
        // Of the two Main entries, the later one (mainAgain) is removed and main stays.
        assertEquals(Arrays.asList(main, level), ActivityLifecycleRegistry.getCreatedActivities(GAME));
        assertEquals(Arrays.asList(level), ActivityLifecycleRegistry.getResumedActivities(GAME));
        // Pause is never dispatched, so the log holds three create/resume pairs and one destroy.
        assertEquals(Arrays.asList("created", "resumed", "created", "resumed", "created", "resumed", "destroyed"),
                recorder.events);
    }

    /**
     * Test listener that records each callback it receives; save-state, stop, foreground and app
     * enter/exit callbacks are left empty and record nothing.
     */
    private static class Recorder implements IActivityLifecycle {
        final List<String> events = new ArrayList<>();
        private final int type;

        Recorder(int type) {
            this.type = type;
        }

        @Override
        public int getLifeCycleType() {
            return type;
        }

        @Override
        public void onActivityCreated(ActivityComponent component, Bundle bundle) {
            events.add("created");
        }

        @Override
        public void onActivityDestroyed(ActivityComponent component) {
            events.add("destroyed");
        }

        @Override
        public void onActivityPaused(ActivityComponent component) {
            events.add("paused");
        }

        @Override
        public void onActivityResumed(ActivityComponent component) {
            events.add("resumed");
        }

        @Override
        public void onActivitySaveInstanceState(ActivityComponent component, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(ActivityComponent component) {
            events.add("started");
        }

        @Override
        public void onActivityStopped(ActivityComponent component) {
        }

        @Override
        public void onBackgroundToForeground(ActivityComponent component) {
        }

        @Override
        public void onForegroundToBackground(ActivityComponent component) {
        }

        @Override
        public void onVeloceAppEnter(String packageName) {
        }

        @Override
        public void onVeloceAppExit(String packageName) {
        }
    }
}
