/*
 * Builds stub service P00 with an intent that carries the plugin's real service intent under
 * EXTRA_OLD_INTENT. It starts the stub twice, then checks what the plugin's MusicService recorded
 * and how the delegate treats start ids when stopping. MusicService.calls is static and is cleared
 * before each test. TetrisPlugin.install() makes the plugin's package available before the stub
 * runs.
 */
package com.baidu.veloce.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;

import com.baidu.veloce.TetrisPlugin;
import com.baidu.yunapp.wk.FreshProcess;
import com.example.minigame.tetris.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

/**
 * A stub service started with a plugin's intent runs the plugin's service through
 * ServiceDelegate: created in the plugin's context and started; stopSelf with a stale start id
 * leaves it running, the last one stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceDelegateTest {
    private static final String TETRIS = "com.example.minigame.tetris";

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        MusicService.calls.clear();
        TetrisPlugin.install();
    }

    @Test
    public void aStubServiceRunsThePluginServiceItsIntentNames() {
        ComponentName music = new ComponentName(TETRIS, MusicService.class.getName());
        Intent stubIntent = new Intent().putExtra(ServiceDelegate.EXTRA_OLD_INTENT,
                new Intent().setComponent(music).putExtra("song", "korobeiniki"));
        ServiceController<ServiceStub.StubP00.P00> stub =
                Robolectric.buildService(ServiceStub.StubP00.P00.class, stubIntent).create();
        // Start ids 1 and 2; the delegate passes them to the plugin service, as "start 1" and
        // "start 2" show.
        stub.startCommand(0, 1);
        stub.startCommand(0, 2);

        assertEquals(Arrays.asList("create " + TETRIS, "start 1 korobeiniki", "start 2 korobeiniki"),
                MusicService.calls);

        ServiceDelegate delegate = ServiceDelegate.getInstance();
        // Id 1 is stale because id 2 arrived after it, so the stop fails and the service keeps
        // running.
        assertFalse(delegate.stopServiceToken(music, null, 1));
        // Id 2 is the latest start, so this stop succeeds and the plugin service gets onDestroy.
        assertTrue(delegate.stopServiceToken(music, null, 2));
        assertEquals("destroy", MusicService.calls.get(MusicService.calls.size() - 1));
        // With the service already stopped, stopping by intent finds nothing and returns 0.
        assertEquals(0, delegate.stopServiceByIntent(new Intent().setComponent(music)));
    }
}
