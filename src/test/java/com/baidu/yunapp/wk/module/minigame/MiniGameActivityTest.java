/*
 * Drives the quick-game path end to end under Robolectric, against a local app server that serves
 * a temporary copy of the test data. start() adds a quick-game entry to that copy's catalogue and
 * starts the server. It then fakes a Wi-Fi connection, storage permissions, free disk space and a
 * bound download service, and waits until the game manager knows the game. Each test calls play(),
 * which asks the game manager to play the game, checks that it opened MiniGameActivity and builds
 * that activity from the captured intent. The tests then poll started activities and dialogs to
 * follow the download, install and stub launch, or the retry paths when the network or the APK is
 * missing.
 */
package com.baidu.yunapp.wk.module.minigame;

import static com.baidu.yunapp.wk.Waits.copy;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.TextView;

import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.game.DataPack;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.minigame.veloce.VeloceManager;
import com.baidu.yunapp.wk.utils.AndPermission;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A mini game played from the home: the loader screen fetches the game from the server, downloads
 * its APK, installs it into the in-app plugin runtime and starts it there through a stub.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniGameActivityTest {
    /**
     * Package name under which the catalogue entry, the installed plugin and the launched game
     * activity are all looked up.
     */
    private static final String TETRIS = "com.example.minigame.tetris";

    private AppServer server;
    private Application app;
    /**
     * Temporary copy of the server data, so tests can edit the catalogue or delete the APK without
     * touching the checked-in resources.
     */
    private Path data;

    @Before
    public void start() throws Exception {
        data = Files.createTempDirectory("server-data");
        copy(new File("src/test/resources/server-data").toPath(), data);
        // The catalogue lists the mini game as a quick (in-app runtime) game.
        Path apps = data.resolve("apps.json");
        // Assumes apps.json holds a non-empty JSON array ending in ']': dropping that last
        // character and appending a comma, the new object and ']' adds one entry, so '[{...}]'
        // becomes '[{...}, {"id": 108, ...}]'.
        String json = Files.readString(apps).trim();
        Files.writeString(apps, json.substring(0, json.length() - 1)
                + ", {\"id\": 108, \"name\": \"方块消除\", \"pkg\": \"" + TETRIS + "\", \"brief\": \"\", \"intro\": \"\","
                + " \"tags\": \"休闲\", \"score\": \"8.5\", \"updateTime\": 1719273600000, \"quick\": true,"
                + " \"quickRom\": 21, \"quickVersion\": 1}]");
        server = AppServer.start(data.toFile()).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as the active one; the no-network test replaces it
        // with null.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Both storage permissions are granted up front; the permission test denies the write
        // permission again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gives the APK download directory 1000 blocks, all free and available, for any free-space
        // query on that path.
        ShadowStatFs.registerStats(MiniGameManager.getDownloadApkDir(), 1000, 1000, 1000);
        // FileDownloader's download service, as the system would bind it.
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Creates the service and takes its binder from onBind, then registers it so a bindService
        // for that component receives this binder.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service)
                .create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), binder);
        // On a device that service runs in its own process; this one keeps its own receiver.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        DataPack.INSTANCE.forHeadData();
        // Blocks until the game manager has loaded the entry for TETRIS from the head data, so
        // play() finds the game.
        waitFor(() -> WKGameManager.getInstance(app).getWKGameInfo(TETRIS) != null);
        // Drops activities started during setup, so each getNextStartedActivity() in a test
        // returns only what the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aMiniGameFromTheHomeDownloadsInstallsAndStartsThroughAStub() {
        ActivityController<MiniGameActivity> loader = play();
        Intent[] stub = new Intent[1];
        // The one-element array keeps the intent across polls: getNextStartedActivity() consumes
        // the intent, so once it returns one, the intent is stored and the condition stays true.
        waitFor(() -> stub[0] != null || (stub[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The game is started in the runtime's first standard stub slot, not as its own activity.
        assertEquals(ActivityStub.P00.Standard00.class.getName(), stub[0].getComponent().getClassName());
        // The stub carries the game's own intent and activity info as extras.
        Intent game = stub[0].getParcelableExtra(LaunchManager.EXTRA_OLD_INTENT);
        assertEquals(TETRIS + ".GameActivity", game.getComponent().getClassName());
        ActivityInfo target = stub[0].getParcelableExtra(LaunchManager.EXTRA_OLD_INFO);
        // The game activity's landscape orientation travels with the launch in that activity info.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, target.screenOrientation);
        waitFor(() -> loader.get().isFinishing());
        // The installed app reports versionCode 3, while the catalogue entry says quickVersion 1;
        // the check is against the installed package.
        assertEquals(3, VeloceManager.getInstalledApp(TETRIS).versionCode);
        assertTrue(new File(VeloceDirs.getBaseApkPath(TETRIS)).isFile());
        // The downloaded APK is gone once it is installed.
        assertEquals(0, MiniGameManager.getDownloadApkDir().list().length);
    }

    @Test
    public void withoutANetworkTheRetryDialogShowsAndItsRetryOpensTheLoaderAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, the loader shows its no-network retry message.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MiniGameActivity> loader = play();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        TextView message = retry.findViewById(R.id.dx_dialog_message);
        assertEquals(app.getString(R.string.veloce_retry_dialog_msg_no_network), message.getText().toString());
        // The OK button is the retry: it finishes this loader and starts a new MiniGameActivity
        // whose EXTRA_PARAMS holds the package name.
        retry.findViewById(R.id.dx_dialog_ok).performClick();
        assertTrue(loader.get().isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniGameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(TETRIS, again.getStringExtra(MiniGameManager.EXTRA_PARAMS));
        assertNull(VeloceManager.getInstalledApp(TETRIS));
    }

    @Test
    public void aFailedDownloadShowsTheRetryDialogAndItsRetryDownloadsAgain() throws Exception {
        // The server has lost the game's APK: its download fails with 404.
        Path apk = data.resolve("files/minigame-tetris.apk");
        // Keeps the bytes so the file can be put back before the retry.
        byte[] bytes = Files.readAllBytes(apk);
        Files.delete(apk);
        ActivityController<MiniGameActivity> loader = play();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        TextView message = retry.findViewById(R.id.dx_dialog_message);
        assertEquals(app.getString(R.string.veloce_retry_dialog_msg_download_error), message.getText().toString());
        assertNull(VeloceManager.getInstalledApp(TETRIS));

        // Restores the APK before the retry so that the second download succeeds.
        Files.write(apk, bytes);
        retry.findViewById(R.id.dx_dialog_ok).performClick();
        assertTrue(loader.get().isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniGameActivity.class.getName(), again.getComponent().getClassName());
        // Robolectric only records started activities, so the retry intent is built into a fresh
        // loader by hand.
        Robolectric.buildActivity(MiniGameActivity.class, again).setup();
        Intent[] stub = new Intent[1];
        waitFor(() -> stub[0] != null || (stub[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ActivityStub.P00.Standard00.class.getName(), stub[0].getComponent().getClassName());
        assertEquals(3, VeloceManager.getInstalledApp(TETRIS).versionCode);
    }

    @Test
    public void backOnTheGuideAfterADeniedPermissionEndsTheLoader() {
        // Only the write permission is denied, so the loader has to ask for permissions.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MiniGameActivity loader = play().get();
        // Feeds the result straight to the activity; the two results line up by index with
        // mRequestedPermissions, and one denial is enough to bring up the guide dialog.
        loader.onRequestPermissionsResult(AndPermission.REQUEST_CODE, loader.mRequestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Back on the guide dialog that the denial brings up.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(loader::isFinishing);
    }

    /**
     * Returns a loader that has been created, started and resumed; the assert fails the test if
     * playGame does not accept the package.
     */
    private ActivityController<MiniGameActivity> play() {
        assertTrue(WKGameManager.getInstance(app).playGame(TETRIS, "test"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MiniGameActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MiniGameActivity.class, open).setup();
    }
}
