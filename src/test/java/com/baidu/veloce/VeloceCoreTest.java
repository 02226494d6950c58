/*
 * Tests the plugin runtime's install, launch and uninstall rules, each starting from a fresh
 * process via FreshProcess.start(). Installs go through installSync, which returns a result code.
 * The tests check which file is refused with which code, which stub activity a launch uses when a
 * stub process already runs, and that uninstall removes the app's directory and record.
 */
package com.baidu.veloce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.veloce.stub.ActivityStub;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.yunapp.wk.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The plugin runtime's rules: what it installs, where a launch goes, what an uninstall removes.
 */
@RunWith(RobolectricTestRunner.class)
public class VeloceCoreTest {
    /**
     * Same mini game that TetrisPlugin installs, read from the test server's data files.
     */
    private static final String TETRIS = "com.example.minigame.tetris";
    private static final File APK = new File("src/test/resources/server-data/files/minigame-tetris.apk");

    private Application app;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFileThatIsNoZipOrNoApkIsRefusedAndNothingIsRecorded() throws Exception {
        File notZip = new File(app.getCacheDir(), "not.apk");
        Files.writeString(notZip.toPath(), "not a zip");
        // Plain text is not a ZIP, so installSync returns INVALID_APK.
        assertEquals(VeloceCore.INSTALL_FAILED_INVALID_APK, VeloceCore.getInstance().installSync(notZip.getPath()));
        // A ZIP without a manifest is no APK.
        File zip = new File(app.getCacheDir(), "plain.zip");
        // A valid ZIP with one entry and no manifest, so it fails at parsing instead.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
            out.write(1);
        }
        assertEquals(VeloceCore.INSTALL_FAILED_PARSE, VeloceCore.getInstance().installSync(zip.getPath()));
        // Neither refused file leaves an install record.
        assertFalse(VeloceCore.isAppInstalled(TETRIS));
    }

    @Test
    public void aLaunchTakesAStubProcessThatDoesNotRunAndTheAppKeepsIt() {
        assertEquals(VeloceCore.INSTALL_SUCCEEDED, VeloceCore.getInstance().installSync(APK.getPath()));
        // The first stub's process runs already (another app).
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = app.getPackageName() + ":p00";
        // Reports the :p00 process as running, so the launch must pick another stub.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(running));
        assertTrue(LaunchManager.getInstance().launchApp(app, TETRIS, null));
        Intent first = shadowOf(app).getNextStartedActivity();
        assertTrue(LaunchManager.getInstance().launchApp(app, TETRIS, null));
        Intent second = shadowOf(app).getNextStartedActivity();
        // Both launches use the same P01 stub: the running :p00 is skipped, and a second launch
        // reuses the stub the app already holds.
        assertEquals(ActivityStub.P01.Standard00.class.getName(), first.getComponent().getClassName());
        assertEquals(ActivityStub.P01.Standard00.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void uninstallRemovesTheAppsFilesAndItsRecord() {
        assertEquals(VeloceCore.INSTALL_SUCCEEDED, VeloceCore.getInstance().installSync(APK.getPath()));
        File root = new File(VeloceDirs.getAppRootPath(TETRIS));
        assertTrue(new File(VeloceDirs.getBaseApkPath(TETRIS)).isFile());
        // Returns 1 when a package was removed.
        assertEquals(1, VeloceCore.getInstance().uninstallPackage(TETRIS));
        assertFalse(root.exists());
        assertFalse(VeloceCore.isAppInstalled(TETRIS));
        // Uninstalling again returns 0, since nothing is left to remove.
        assertEquals(0, VeloceCore.getInstance().uninstallPackage(TETRIS));
        // A launch of the removed package fails.
        assertFalse(LaunchManager.getInstance().launchApp(app, TETRIS, null));
    }
}
