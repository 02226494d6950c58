/*
 * Starts VeloceBridgeService directly with an intent for each action and checks files, database
 * records and VeloceCore state afterwards. run builds a service, creates it and delivers one start
 * command; withCallback attaches an install callback binder whose code lands in an int array that
 * tests poll. setCore clears VeloceCore's static instance by reflection and re-initialises it only
 * when given a context, so a test can hold the core not ready, send an action, see nothing happen,
 * then make the core ready. record and put seed PackageDatabase with a pending download record
 * carrying an MD5, or with an installed app carrying a last-used time.
 */
package com.baidu.searchbox.veloce.api.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The runtime's bridge service: the actions a host starts it with install, launch and clean up;
 * those that need the core wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class VeloceBridgeServiceTest {
    private static final String TETRIS = "com.example.minigame.tetris";
    /**
     * The plugin APK from test resources, installed directly or zipped as a download.
     */
    private static final File APK = new File("src/test/resources/server-data/files/minigame-tetris.apk");

    private Application app;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void installDirectInstallsTheApkAndAnswersTheCallback() {
        Intent intent = new Intent("com.baidu.veloce.install_direct")
                .putExtra("pkg", TETRIS).putExtra("apk_filepath", APK.getPath());
        // -100 marks "no answer yet"; the codes the service answers in these tests are 1 and 2.
        int[] result = {-100};
        withCallback(intent, result);

        run(intent);

        Waits.waitFor(() -> result[0] != -100);
        assertEquals(1, result[0]);
        assertTrue(VeloceCore.isAppInstalled(TETRIS));
        // A direct install also places the APK at the app's base APK path.
        assertTrue(new File(VeloceDirs.getBaseApkPath(TETRIS)).isFile());
    }

    @Test
    public void installAppUnzipsTheRecordedDownloadOnlyWhenItsMd5Matches() throws Exception {
        // The zip sits in the package's download directory under the MD5 hex of the package name;
        // both runs below expect the service to delete exactly this file.
        File zip = new File(InstallFileUtils.getPackageDownloadDir(app, TETRIS),
                com.baidu.searchbox.veloce.common.util.HashUtils.md5Hex(TETRIS.getBytes(), false) + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("tetris.apk"));
            out.write(Files.readAllBytes(APK.toPath()));
        }
        // The recorded digest is not this zip's, so the service answers 2, drops the zip and
        // installs nothing.
        record("0123456789abcdef0123456789abcdef");
        int[] result = {-100};
        run(withCallback(new Intent("com.baidu.veloce.install_veloce_app").putExtra("pkg", TETRIS), result));
        Waits.waitFor(() -> result[0] != -100);
        // A download that is not the recorded one is dropped.
        assertEquals(2, result[0]);
        assertFalse(zip.exists());
        assertFalse(VeloceCore.isAppInstalled(TETRIS));

        // Written again because the first run deleted it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("tetris.apk"));
            out.write(Files.readAllBytes(APK.toPath()));
        }
        // Recording the zip's real digest lets the install answer 1, after which the pending
        // record and the zip are both gone.
        record(md5(zip));
        result[0] = -100;
        run(withCallback(new Intent("com.baidu.veloce.install_veloce_app").putExtra("pkg", TETRIS), result));
        Waits.waitFor(() -> result[0] != -100);
        assertEquals(1, result[0]);
        assertTrue(VeloceCore.isAppInstalled(TETRIS));
        assertFalse(PackageDatabase.getInstance().isAppRecorded(app, TETRIS));
        assertFalse(zip.exists());
    }

    @Test
    public void cleanUpWaitsForTheCoreThenRemovesAppsUnusedForAWeek() throws Exception {
        // 8 × 24 × 3600 × 1000L = 691,200,000 ms, eight days ago and past a week; the trailing L
        // keeps the product in long arithmetic.
        put("game.week", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        put("game.today", System.currentTimeMillis());
        // The core is cleared only after both apps are seeded, so the clean-up command below
        // arrives while the core is not ready.
        setCore(null);

        run(new Intent("delete_unused_veloce_app"));
        // After 1.5 s with no core, game.week's directory still exists, which shows the service
        // waited rather than skipping the clean-up.
        Waits.idle(Duration.ofMillis(1500));
        assertTrue(new File(VeloceDirs.getAppRootPath("game.week")).exists());

        setCore(app);
        // Once the core is ready the waiting clean-up runs, removing game.week while game.today,
        // used now, stays installed.
        Waits.waitFor(() -> !VeloceCore.isAppInstalled("game.week"));
        assertFalse(new File(VeloceDirs.getAppRootPath("game.week")).exists());
        assertTrue(VeloceCore.isAppInstalled("game.today"));
    }

    @Test
    public void launchWaitsForTheCoreThenStartsTheAppThroughAStub() throws Exception {
        // installSync is private, so it is called by reflection; the app must be installed for the
        // launch to have something to start.
        assertEquals(VeloceCore.INSTALL_SUCCEEDED, installSync());
        setCore(null);

        run(new Intent("com.baidu.veloce.LAUNCH_VELOCE_APP").putExtra("pkg", TETRIS));
        Waits.idle(Duration.ofMillis(400));
        // With no core, 400 ms pass and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        setCore(app);
        Waits.idle(Duration.ofMillis(200));
        Intent stub = shadowOf(app).getNextStartedActivity();
        // After the core is ready the launch starts the stub activity class, not the app's own
        // activity.
        assertEquals(ActivityStub.P00.Standard00.class.getName(), stub.getComponent().getClassName());
    }

    private int installSync() throws Exception {
        java.lang.reflect.Method m = VeloceCore.class.getDeclaredMethod("installSync", String.class);
        m.setAccessible(true);
        return (int) m.invoke(VeloceCore.getInstance(), APK.getPath());
    }

    /** A core that is not ready (null) or ready with the app's context. */
    private static void setCore(Application context) throws Exception {
        // sInstance is VeloceCore's static singleton; nulling it makes the next getInstance()
        // build a new core, which stays not ready unless init runs.
        Field instance = VeloceCore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (context != null) {
            VeloceCore.getInstance().init(context);
        }
    }

    private void run(Intent intent) {
        // Each call builds a new service instance, so nothing carries between calls except static
        // state and storage.
        Robolectric.buildService(VeloceBridgeService.class, intent).create().startCommand(0, 1);
    }

    private static Intent withCallback(Intent intent, int[] result) {
        Bundle bundle = new Bundle();
        // Intent has no extra for a raw binder, so the callback is put in a Bundle under the same
        // key that holds the Bundle.
        bundle.putBinder("install_callback", new IVeloceInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int code) {
                result[0] = code;
            }
        });
        return intent.putExtra("install_callback", bundle);
    }

    private void record(String md5) {
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = TETRIS;
        info.md5 = md5;
        // Marked pending as a download waiting to install; the successful run is expected to
        // remove this record.
        info.setPending(true);
        PackageDatabase.getInstance().saveAppInfo(app, info);
    }

    private void put(String pkg, long lastUsed) throws Exception {
        File apk = new File(VeloceDirs.getBaseApkPath(pkg));
        apk.getParentFile().mkdirs();
        // Sixteen bytes are enough to create the app's files; clean-up is judged by whether the
        // app root directory remains.
        Files.write(apk.toPath(), new byte[16]);
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = pkg;
        info.lastUsedTime = lastUsed;
        info.setInstallState(VeloceAppInfo2.InstallState.INSTALLED);
        PackageDatabase.getInstance().saveAppInfo(app, info);
    }

    private static String md5(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // b & 0xff reads the byte as unsigned, so -1 becomes 255 and formats as "ff"; each of
            // the 16 digest bytes gives two lowercase hex digits, 32 in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
