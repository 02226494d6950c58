/*
 * Tests the stub-process bookkeeping in ProcessTable, RunningProcessManager and
 * VeloceActivityManagerImpl against a faked process list. run appends to running and gives the
 * shadow ActivityManager a copy of the whole list. Each call therefore adds a process, and
 * running.clear() before run starts a new list. Delayed kills are driven by advancing the main
 * looper's clock and read from ShadowProcess's record of killed pids, which is cleared before each
 * test. p00 and p01 are the host package plus ":p00" and ":p01".
 */
package com.baidu.veloce.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;

import com.baidu.veloce.stub.ActivityStub;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stub processes' rules: the table's idle order, the recent apps and the GC's delayed kills,
 * and what counts as a running service.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningProcessManagerTest {
    private Application app;
    private String p00;
    private String p01;
    private final List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        p00 = app.getPackageName() + ":p00";
        p01 = app.getPackageName() + ":p01";
        // The killed-pid record would otherwise still show kills from earlier tests.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void theTableHandsOutIdleStubsInOrderAndAReleasedOneLast() throws Exception {
        ProcessTable table = new ProcessTable();
        table.load(app);
        // The table loads the host's two stub processes, in the order p00, p01.
        assertEquals(Arrays.asList(p00, p01), table.getProcessNames());
        // The true flag asks for dialog stubs, so p00's first one is Dialog.P00.
        assertEquals(ActivityStub.Dialog.P00.class.getName(), table.getActivities(p00, true).get(0).name);
        run(p00, 100, 400);
        table.setState(app, p00, ProcessTable.ProcessEntry.ProcessState.USED);
        // p00 is marked USED while it runs, so p01 is the first idle stub.
        assertEquals(p01, table.findIdleProcess(app));
        table.setState(app, p00, ProcessTable.ProcessEntry.ProcessState.IDLE);
        // Setting p00 back to IDLE moves it to the end of the order, so a released stub is handed
        // out last.
        assertEquals(Arrays.asList(p01, p00), table.getProcessNames());
        // An idle stub whose process still runs is passed over.
        running.clear();
        run(p01, 101, 400);
        // Only p01 runs now, so p00 is returned even though it comes later in the order, and it is
        // the only idle stub counted.
        assertEquals(p00, table.findIdleProcess(app));
        assertEquals(1, table.countIdle(app));
        running.clear();
        run(p00, 100, 400);
        run(p01, 101, 400);
        // With both stub processes running, no idle stub is left and the result is null.
        assertNull(table.findIdleProcess(app));
    }

    @Test
    public void aThirdAppRecyclesTheOldestAfterHalfASecond() throws Exception {
        RunningProcessManager manager = new RunningProcessManager();
        manager.init(app);
        run(p00, 100, 400);
        run(p01, 101, 400);
        run(app.getPackageName() + ":p02", 102, 400);
        manager.onProcessStart2(Process.myUid(), 100, p00, "game.a", "game.a");
        manager.onProcessStart2(Process.myUid(), 101, p01, "game.b", "game.b");
        // recentApps is static, so it is read through the class. The first two apps fit.
        assertEquals(2, RunningProcessManager.recentApps.size());
        // A third app is recorded while three stub processes run. The oldest, game.a at pid 100,
        // is scheduled for a delayed kill.
        manager.onProcessStart2(Process.myUid(), 102, app.getPackageName() + ":p02", "game.c", "game.c");
        assertEquals("game.c", manager.getLatestApp().packageName);
        // After 400 ms pid 100 is still alive. After 100 ms more (500 in all) it is killed, while
        // 101 and 102 are kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ShadowProcess.wasKilled(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ShadowProcess.wasKilled(100));
        assertFalse(ShadowProcess.wasKilled(101));
        assertFalse(ShadowProcess.wasKilled(102));
    }

    @Test
    public void anAppRestartedInItsStubIsTrackedOnceUnderItsNewPid() throws Exception {
        RunningProcessManager manager = new RunningProcessManager();
        manager.init(app);
        run(p00, 100, 400);
        manager.onProcessStart2(Process.myUid(), 100, p00, "game.a", "game.a");
        // The stub's process starts again before the old pid's death is reported.
        running.clear();
        run(p00, 101, 400);
        manager.onProcessStart2(Process.myUid(), 101, p00, "game.a", "game.a");
        // There is still one entry for game.a, and pid 101 now maps to it.
        assertEquals(1, RunningProcessManager.recentApps.size());
        assertEquals("game.a", manager.getAppPackage(101));
    }

    @Test
    public void gcKillsOnlyUnrecordedStubProcessesAndSparesOnesWithActivities() throws Exception {
        RunningProcessManager manager = new RunningProcessManager();
        manager.init(app);
        for (String target : new String[] {"a", "b", "c", "d"}) {
            // Records the four apps in processes :qa to :qd. Of these, only :qa runs below.
            manager.addProcessRecord("game." + target, app.getPackageName() + ":q" + target, "game." + target);
        }
        run(p00, 200, 400);
        run(p01, 201, 400);
        run(app.getPackageName() + ":qa", 202, 400);
        // Not a process of the host package.
        run("other.app", 203, 400);
        // The app's own non-stub process (its VPN) is no stub process: it is never recycled.
        run(app.getPackageName() + ":vpn", 204, 400);
        // p01's process still shows an activity when the delayed kill looks again.
        manager.bindActivity(201, Process.myUid(), stub(p01), target("game.x"));
        manager.runGc();
        // After 500 ms only pid 200 is killed: p00 has no record and no activity. Pid 201 has an
        // activity, 202 (:qa) has a record, 203 is another app, and 204 is no stub process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(200));
        assertFalse(ShadowProcess.wasKilled(201));
        assertFalse(ShadowProcess.wasKilled(202));
        assertFalse(ShadowProcess.wasKilled(203));
        assertFalse(ShadowProcess.wasKilled(204));
    }

    @Test
    public void runningServicesCountServicesNotActivities() throws Exception {
        VeloceActivityManagerImpl manager = new VeloceActivityManagerImpl(app);
        manager.init(null);
        // An activity alone does not count as a running service.
        manager.onActivityCreated(Process.myUid(), 300, target("game.a"), stub(p00));
        assertFalse(manager.hasRunningServices());
        ServiceInfo service = new ServiceInfo();
        service.packageName = "game.a";
        service.name = "game.a.Music";
        ServiceInfo stubService = new ServiceInfo();
        stubService.processName = p00;
        stubService.name = "stub.Service";
        // A service created under pid 300 does count.
        manager.onServiceCreated(Process.myUid(), 300, service, stubService);
        assertTrue(manager.hasRunningServices());
        manager.onServiceInfoUpdated(Process.myUid(), 300, service, stubService);
        // After onServiceInfoUpdated with the same service, it no longer counts.
        assertFalse(manager.hasRunningServices());
    }

    private void run(String name, int pid, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = pid;
        info.uid = Process.myUid();
        info.importance = importance;
        running.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>(running));
    }

    /**
     * Only the process name and the stub class are set, which is all these calls are given.
     */
    private static ActivityInfo stub(String process) {
        ActivityInfo info = new ActivityInfo();
        info.processName = process;
        info.name = ActivityStub.P00.Standard00.class.getName();
        return info;
    }

    private static ActivityInfo target(String pkg) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        return info;
    }
}
