/*
 * Tests AppManagerClient against the Tetris plugin, which TetrisPlugin.install puts in place
 * before each test on a freshly reset process. The checks run through the chain the runtime uses
 * to launch a plugin. Package info lists the plugin. A launch or implicit intent resolves to one
 * of its activities. selectStubActivityInfo picks a stub by launch mode and dialog flag, and the
 * stub's process holds the pending plugin intent. Deletion removes the package.
 */
package com.baidu.veloce.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.veloce.TetrisPlugin;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The runtime's client bound to the app-manager server: a plugin installed through it is listed
 * with its activities, its intents resolve to them, and its activities go onto stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerClientTest {
    private static final String TETRIS = "com.example.minigame.tetris";
    private static final File APK = TetrisPlugin.APK;

    private AppManagerClient client;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        client = AppManagerClient.getInstance();
        TetrisPlugin.install();
    }

    @Test
    public void anInstalledPluginIsListedAndItsLauncherGoesOntoAStub() {
        assertTrue(client.isVeloceAppPackage(TETRIS));
        PackageInfo info = client.getPackageInfo(TETRIS, PackageManager.GET_ACTIVITIES);
        // The test expects two activities, with GameActivity listed first.
        assertEquals(2, info.activities.length);
        assertEquals(TETRIS + ".GameActivity", info.activities[0].name);

        Intent launch = client.getLaunchIntent(TETRIS);
        // The launch intent resolves back to GameActivity.
        ActivityInfo target = client.resolveActivityInfo(launch, 0);
        assertEquals(TETRIS + ".GameActivity", target.name);
        // The third argument is the dialog flag (see the last test). With it false, a
        // standard-mode activity gets the first standard stub of p00.
        ActivityInfo stub = client.selectStubActivityInfo(target, launch, false, false);
        assertEquals(ActivityStub.P00.Standard00.class.getName(), stub.name);
        // The stub's process waits with the plugin's intent.
        assertEquals(target.name, client.getPendingTargetActivityIntent(stub).getComponent().getClassName());

        // deletePackage returns 1 here. After it, the plugin is neither listed nor has package
        // info.
        assertEquals(1, client.deletePackage(TETRIS, 0));
        assertFalse(client.isVeloceAppPackage(TETRIS));
        assertNull(client.getPackageInfo(TETRIS, 0));
    }

    @Test
    public void implicitIntentsMatchThePluginsManifestFilters() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tetris.example.com/score/7"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // A VIEW intent with the BROWSABLE category matches ScoreActivity's filter for this https
        // host and /score path.
        assertEquals(TETRIS + ".ScoreActivity", client.resolveActivityInfo(view, 0).name);
        view.setData(Uri.parse("https://tetris.example.com/other"));
        // The same host with a different path matches no filter, so the result is null rather than
        // a fallback.
        assertNull(client.resolveActivityInfo(view, 0));
        assertEquals(TETRIS + ".MusicService",
                client.resolveServiceInfo(new Intent().setClassName(TETRIS, TETRIS + ".MusicService"), 0).name);
    }

    @Test
    public void stubsFollowLaunchModeAndDialogTheme() {
        ActivityInfo score = client.getActivityInfo(new android.content.ComponentName(TETRIS, TETRIS + ".ScoreActivity"), 0);
        // ScoreActivity gets SingleTask00, which follows its launch mode. With the dialog flag
        // true, GameActivity gets Dialog.P00 even though its mode is standard.
        assertEquals(ActivityStub.P00.SingleTask00.class.getName(), client.selectStubActivityInfo(score, new Intent(), false, false).name);
        ActivityInfo game = client.getActivityInfo(new android.content.ComponentName(TETRIS, TETRIS + ".GameActivity"), 0);
        assertEquals(ActivityStub.Dialog.P00.class.getName(), client.selectStubActivityInfo(game, new Intent(), true, false).name);
        // A launch mode no stub of the process has gets none.
        game.launchMode = ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        // singleInstance yields null; the code does not fall back to a stub of another mode.
        assertNull(client.selectStubActivityInfo(game, new Intent(), false, false));
    }
}
