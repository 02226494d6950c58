/*
 * Checks how a stub process's activity starts and stops reach the server's lifecycle registry. A
 * recording DefaultActivityLifecycle is registered under the host package name, then two
 * activities are dispatched started and stopped through AppLifecycleMonitor. Events arrive
 * asynchronously, so the test waits for a count with Waits.waitFor before checking it. The counts
 * show the foreground switch fires once for the first start, and the background switch once for
 * the last stop.
 */
package com.baidu.veloce.client.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry;
import com.baidu.veloce.server.lifecycle.DefaultActivityLifecycle;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stub process's activity events reach the server's registry as the activity's component, and
 * the first start and the last stop of the process's activities switch it to the foreground and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleMonitorTest {
    /**
     * Synchronized because events are added asynchronously while the test thread reads the size.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        // Registered under the host package, whose activities the test dispatches.
        ActivityLifecycleRegistry.registerLifecycle(RuntimeEnvironment.getApplication().getPackageName(),
                new DefaultActivityLifecycle() {
                    @Override
                    public int getLifeCycleType() {
                        return 1;
                    }

                    @Override
                    public void onActivityStarted(ActivityComponent component) {
                        // Records the activity's class name from the component, so both starts
                        // read "started android.app.Activity".
                        events.add("started " + component.activityName);
                    }

                    @Override
                    public void onActivityStopped(ActivityComponent component) {
                        events.add("stopped");
                    }

                    @Override
                    public void onBackgroundToForeground(ActivityComponent component) {
                        events.add("foreground");
                    }

                    @Override
                    public void onForegroundToBackground(ActivityComponent component) {
                        events.add("background");
                    }
                });
    }

    @Test
    public void theFirstStartAndTheLastStopSwitchTheProcess() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();

        AppLifecycleMonitor.dispatchActivityStarted2(first);
        AppLifecycleMonitor.dispatchActivityStarted2(second);
        // Three events: two starts plus one foreground switch.
        Waits.waitFor(() -> events.size() == 3);
        assertEquals(2, Collections.frequency(events, "started " + Activity.class.getName()));
        // The second start adds no foreground switch, because the process is already in front.
        assertEquals(1, Collections.frequency(events, "foreground"));

        AppLifecycleMonitor.dispatchActivityStopped2(first);
        AppLifecycleMonitor.dispatchActivityStopped2(second);
        // Six events in all: the three from before, two stops, and one background switch.
        Waits.waitFor(() -> events.size() == 6);
        assertEquals(2, Collections.frequency(events, "stopped"));
        // Only the last stop switches the process to the background.
        assertEquals(1, Collections.frequency(events, "background"));
    }
}
