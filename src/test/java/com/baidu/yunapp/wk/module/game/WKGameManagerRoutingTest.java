/*
 * Tests WKGameManager.playGame against a served catalogue in which game 102 has its account and
 * sensor switches on. Setup reports a connected Wi-Fi network, loads the catalogue, waits until
 * SHANHAI resolves and then clears the launches made during setup, so each test sees only the
 * activities it starts itself.
 */
package com.baidu.yunapp.wk.module.game;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;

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

/**
 * WKGameManager's routing of a game to play, and what the cloud session tells it back.
 */
@RunWith(RobolectricTestRunner.class)
public class WKGameManagerRoutingTest {
    private static final String STAR = "com.example.game.starvoyage";
    private static final String SHANHAI = "com.example.game.shanhai";

    private AppServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        Path apps = data.resolve("apps.json");
        Files.writeString(apps, Files.readString(apps).replace("\"id\": 102,",
                "\"id\": 102, \"accountEnable\": true, \"sensorSwitch\": true,"));
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported up front, so routing sees the device as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DataPack.INSTANCE.forHeadData();
        waitFor(() -> WKGameManager.getInstance(app).getWKGameInfo(SHANHAI) != null);
        // Drops the launches made during setup, so getNextStartedActivity returns only what the
        // test starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aGameTheCatalogueLacksStartsNothing() {
        assertFalse(WKGameManager.getInstance(app).playGame("com.example.none", "test"));
        // A false result goes with no launch at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCloudGameOpensTheSessionWithTheGamesSwitches() {
        assertTrue(WKGameManager.getInstance(app).playGame(SHANHAI, "test"));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(CloudPhoneRunningActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(SHANHAI, play.getStringExtra(GameManager.EXTRA_PKG));
        // The default of true makes a missing extra fail. A direct play is not from the queue.
        assertFalse(play.getBooleanExtra(GameManager.EXTRA_FROM_QUEUE, true));
        assertTrue(play.getBooleanExtra(GameManager.EXTRA_ACCOUNT_ENABLE, false));
        // Defaults of false, so both switches must actually be sent as true.
        assertTrue(play.getBooleanExtra(GameManager.EXTRA_SENSOR_SWITCH, false));
    }

    @Test
    public void theNextGameClosesTheLastSessionAndTheEndIsLogged() {
        WKGameManager manager = WKGameManager.getInstance(app);
        assertTrue(manager.playGame(STAR, "test"));
        ActivityController<CloudPhoneRunningActivity> first = Robolectric.buildActivity(
                CloudPhoneRunningActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        assertTrue(manager.playGame(SHANHAI, "test"));
        // Starting the next game finishes the running session.
        assertTrue(first.get().isFinishing());
        // Driving the session to destroy is what makes its end count in STAR's log.
        first.pause().stop().destroy();
        assertEquals(1, manager.getWkGameLog(STAR).count);
    }
}
