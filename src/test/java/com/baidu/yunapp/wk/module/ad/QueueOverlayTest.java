/*
 * Exercises the queue overlay of a cloud game session against a local app server. The server's
 * data is a temporary copy of the test data, with one device and two players ahead. start leases
 * that device to another player, points the overlay's ping at the server itself and waits until
 * the game manager knows the game. Each test opens a session with open and waits for the tip with
 * overlayTip. The tests cover the session's turn arriving when the device is released, leaving the
 * queue, and minimising with and without the overlay permission. The class's own waitFor and idle
 * sleep at most 50 ms a step.
 */
package com.baidu.yunapp.wk.module.ad;

import static com.baidu.yunapp.wk.Waits.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.view.FloatMenuView;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.devserver.GameBoxPart;
import com.baidu.yunapp.wk.devserver.QueuePart;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.queue.GameQueueActivity;
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The queue overlay of a cloud game session when the server has no free device.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueOverlayTest {
    /**
     * Package of the test game; passed as the session's extra and expected back on the queue
     * page's intent.
     */
    private static final String STAR = "com.example.game.starvoyage";

    private AppServer server;
    /**
     * Server parts read by the tests: cloud lists the leased devices, queue lists the queue
     * requests received and the count still waiting.
     */
    private GameBoxPart cloud;
    private QueuePart queue;
    private Application app;
    /**
     * Set by open; stop tears it down unless a test has already destroyed it and set it back to
     * null.
     */
    private ActivityController<CloudPhoneRunningActivity> session;

    @Before
    public void start() throws Exception {
        // Each test gets its own copy, so the rewritten devices, queue and config files never
        // touch the shared test data.
        Path data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        // A single device, pad-1; once another player holds it, this session has no device and
        // must queue.
        Files.writeString(data.resolve("gamebox/devices.json"), "{\"devices\": [\"pad-1\"]}");
        Files.writeString(data.resolve("gamebox/queue.json"), "{\"ahead\": 2}");
        server = AppServer.start(data.toFile()).pointApp();
        // The overlay pings this machine's server before it joins.
        Path config = data.resolve("config.json");
        // The port is known only once the server is running, which is why the config is edited
        // after start.
        String node = "localhost:" + new URL(server.url()).getPort();
        // The ping list and a ping count of one are inserted right after the config's first brace,
        // so the file stays one JSON object with two more keys.
        Files.writeString(config, Files.readString(config).replaceFirst("\\{",
                "{\"queue_tcping_list\": \"" + node + "\", \"queue_tcping_times\": 1,"));
        cloud = server.part(GameBoxPart.class);
        queue = server.part(QueuePart.class);
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // forHeadData loads the app's game data; the poll below waits until the game manager has
        // an entry for the test game before any session is opened.
        DataPack.INSTANCE.forHeadData();
        waitFor(() -> WKGameManager.getInstance(app).getWKGameInfo(STAR) != null);
        // Another player holds the only device.
        get("gamebox/device/acquire?appId=103&cuid=other");
        // Confirms that pad-1 is held by the other player, so the session opened later finds no
        // free device.
        assertEquals(List.of("pad-1"), cloud.leased());
    }

    @After
    public void stop() {
        // session is null when a test never opened one or destroyed it itself.
        if (session != null) {
            session.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aFullServerQueuesTheSessionAndItsTurnStartsTheGame() throws Exception {
        CloudPhoneRunningActivity activity = open();
        TextView tip = overlayTip(activity);
        // The expected text is built from the same string resource with "3" and "6分钟", so it
        // follows the resource's wording.
        assertEquals("星际远航排队中，" + activity.getString(R.string.game_ad_bottom_tip_queue, "3", "6分钟"),
                tip.getText().toString());
        // The queue moves one place a query.
        waitFor(() -> tip.getText().toString().contains("第 2 位"));

        get("gamebox/device/release?deviceId=pad-1&cuid=other");
        // Releasing pad-1 lets the queue hand it to this session; mDeviceInfo is polled because
        // the grant arrives through the app's threads.
        waitFor(() -> activity.mDeviceInfo != null);
        assertEquals("pad-1", activity.mDeviceInfo.getDeviceId());
        assertEquals(activity.getString(R.string.game_ad_queue_success_toast, "星际远航"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        // Quitting gives the device back, as a session started without the queue does.
        activity.onMenuOperate(FloatMenuView.OperateType.GAME_EXIT);
        // The test destroys the session itself and clears the field so that stop does not destroy
        // it a second time; the lease list is then expected to empty.
        session.pause().stop().destroy();
        session = null;
        waitFor(() -> cloud.leased().isEmpty());
    }

    @Test
    public void quittingTheOverlayLeavesTheQueue() throws Exception {
        CloudPhoneRunningActivity activity = open();
        overlayTip(activity);
        // top_quit opens the quit dialog, whose OK button finishes the session; the server must
        // then receive an exit request and have nobody waiting.
        activity.findViewById(R.id.top_quit).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        quit.findViewById(R.id.dx_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> queue.requests().contains("exit"));
        assertEquals(0, queue.waiting());
    }

    @Test
    public void minimisingNeedsTheOverlayPermission() throws Exception {
        CloudPhoneRunningActivity activity = open();
        overlayTip(activity);
        activity.findViewById(R.id.top_quit).performClick();
        // Cancel on the quit dialog is the minimise path, which needs the overlay permission.
        ShadowDialog.getLatestDialog().findViewById(R.id.dx_dialog_cancel).performClick();
        // Without the permission it is asked for, and the session stays.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_dialog_floating_msg),
                ((TextView) ask.findViewById(R.id.dx_dialog_message)).getText().toString());
        assertFalse(activity.isFinishing());

        // With overlays allowed, the same cancel finishes the activity instead of asking for the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.top_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dx_dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
        // The game stays in the queue, shown by the floating bar; its tap opens the queue page.
        idle(Duration.ofSeconds(1));
        // A second of idling passes first, so a late exit request would show up in this check.
        assertFalse(queue.requests().contains("exit"));
        assertEquals(1, queue.waiting());
        assertNotNull(GameQueueManager.sQueueBar);
        // Earlier started activities are cleared, so the next one read is the intent from the
        // bar's tap.
        shadowOf(app).clearNextStartedActivities();
        GameQueueManager.sQueueBar.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(GameQueueActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(STAR, page.getStringExtra("extra.pkg"));
        GameQueueActivity queuePage = Robolectric.buildActivity(GameQueueActivity.class, page).setup().get();
        // The queue page fills in the game's name asynchronously, so it is polled.
        waitFor(() -> "星际远航".contentEquals(((TextView) queuePage.findViewById(R.id.game_info_name)).getText()));
    }

    /**
     * Builds and resumes the session for the test game and keeps the controller for teardown.
     */
    private CloudPhoneRunningActivity open() {
        Intent intent = new Intent(app, CloudPhoneRunningActivity.class).putExtra(GameManager.EXTRA_PKG, STAR);
        session = Robolectric.buildActivity(CloudPhoneRunningActivity.class, intent).setup();
        return session.get();
    }

    /**
     * Polls until the tip view exists and its text contains 位 (a queue position is shown), then
     * returns it.
     */
    private TextView overlayTip(CloudPhoneRunningActivity activity) {
        waitFor(() -> activity.findViewById(R.id.mTvQueueTip) != null
                && ((TextView) activity.findViewById(R.id.mTvQueueTip)).getText().toString().contains("位"));
        TextView tip = activity.findViewById(R.id.mTvQueueTip);
        assertNotNull(tip);
        return tip;
    }

    /**
     * Sends a plain GET and reads the whole body, so the server has handled the request before
     * this returns; the body itself is discarded.
     */
    private void get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            in.readAllBytes();
        }
    }

    /**
     * At most 300 steps of 100 ms, which is 30 s of looper time but only about 15 s of real sleep,
     * since idle sleeps at most 50 ms.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Sleep is capped at 50 ms while the looper still moves by the full duration: idle of one
     * second sleeps 50 ms and advances the looper one second.
     */
    private static void idle(Duration duration) {
        try {
            Thread.sleep(Math.min(duration.toMillis(), 50));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
