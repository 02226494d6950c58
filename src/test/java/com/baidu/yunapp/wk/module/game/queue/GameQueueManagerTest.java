/*
 * Drives GameQueueManager against a served queue with one device, pad-1. join starts a queue for
 * STAR, and the local waitFor polls the condition while it advances the main looper's clock. The
 * tests then check the countdown, playing from the queue, and the error that repeated failed
 * queries lead to.
 */
package com.baidu.yunapp.wk.module.game.queue;

import static com.baidu.yunapp.wk.Waits.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.GameBoxPart;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo;
import com.baidu.yunapp.wk.module.game.queue.model.JoinQueueInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * GameQueueManager's queue states as the server's answers move them, and its countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class GameQueueManagerTest {
    private static final String STAR = "com.example.game.starvoyage";

    private Path data;
    private AppServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        // The only device the queue can hand out, which is what the lease check expects.
        Files.writeString(data.resolve("gamebox/devices.json"), "{\"devices\": [\"pad-1\"]}");
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DataPack.INSTANCE.forHeadData();
        waitFor(() -> WKGameManager.getInstance(app).getWKGameInfo(STAR) != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private void join() throws Exception {
        GameInfo gameInfo = GameManager.getInstance(app).fetchGame(STAR);
        // Builds the queue's play info from STAR's game record.
        QueueManager.QueuePlayInfo playInfo = new QueueManager.QueuePlayInfo(gameInfo, null, 1000);
        // startQueue must accept the join, or the test stops here.
        assertTrue(GameQueueManager.startQueue(new JoinQueueInfo(
                WKGameManager.getInstance(app).getWKGameInfo(STAR), new QueueManager.QueueInfo(1, 1), playInfo)));
    }

    @Test
    public void aTurnNotTakenWithinTheCountdownIsMissed() throws Exception {
        join();
        waitFor(() -> GameQueueManager.getQueueSuccessInfo(STAR) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 s after the success was seen, the turn is still held.
        assertNotNull(GameQueueManager.getQueueSuccessInfo(STAR));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds, 61 in all, and the turn is missed and its success info dropped, so the
        // countdown lies between 59 and 61 s.
        assertEquals(GameQueueInfo.Status.MISSED, GameQueueManager.getCurrentQueueStatus().getStatus());
        assertNull(GameQueueManager.getQueueSuccessInfo(STAR));
    }

    @Test
    public void aGameWhoseTurnCameIsPlayedOnTheQueuesDevice() throws Exception {
        join();
        waitFor(() -> GameQueueManager.getQueueSuccessInfo(STAR) != null);
        assertTrue(WKGameManager.getInstance(app).playGame(STAR, "test"));
        Intent play = shadowOf(app).getNextStartedActivity();
        // A play that starts while the turn is held is marked as coming from the queue.
        assertTrue(play.getBooleanExtra(GameManager.EXTRA_FROM_QUEUE, false));
        ActivityController<CloudPhoneRunningActivity> session =
                Robolectric.buildActivity(CloudPhoneRunningActivity.class, play).setup();
        CloudPhoneRunningActivity activity = session.get();
        waitFor(() -> activity.mDeviceInfo != null);
        assertEquals("pad-1", activity.mDeviceInfo.getDeviceId());
        // The server leased exactly the queue's device.
        assertEquals(List.of("pad-1"), server.part(GameBoxPart.class).leased());
        session.pause().stop().destroy();
    }

    @Test
    public void queryFailuresInARowEndTheQueueInError() throws Exception {
        // Five players ahead keeps the queue in QUEUEING.
        Files.writeString(data.resolve("gamebox/queue.json"), "{\"ahead\": 5}");
        join();
        waitFor(() -> GameQueueManager.getCurrentQueueStatus().getStatus() == GameQueueInfo.Status.QUEUEING);
        // With the server stopped, every queue query fails.
        server.stop();
        waitFor(() -> GameQueueManager.getCurrentQueueStatus().getStatus() == GameQueueInfo.Status.ERROR);
        // Starts a new server so that stop in the teardown has a running one to stop.
        server = AppServer.start(data.toFile()).pointApp();
    }

    /**
     * Checks the condition up to 300 times, sleeping 20 ms of real time and advancing the main
     * looper by 200 ms each round: up to about 6 s real and 60 s on the looper's clock. The wait
     * itself moves the clock, so any countdown has already run for part of its time when the wait
     * returns.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set while the polling goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
