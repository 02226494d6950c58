/*
 * Installs fake apps straight into the package database, each with an APK of a chosen length and a
 * chosen last-used time, then runs one clean-up pass and checks which apps remain installed. In
 * the trim test the sizes add up to 1024 + 512 + 512 + 300 = 2348 KB, about 2.3 MB. Removing
 * game.old, the oldest app after swan, leaves 1836 KB, below the 2 MB threshold, so the trim ends
 * there. In the expiry test, only game.week is older than seven days, apart from swan.
 */
package com.baidu.veloce.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.ipc.VeloceIpcPrefs;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The runtime's storage clean-up: the apps' folder is trimmed to its threshold, least recently used
 * first, and apps unused for a week are removed; the swan app is always kept.
 */
@RunWith(RobolectricTestRunner.class)
public class VeloceStorageManagerTest {
    /**
     * 86,400,000 milliseconds, used to set last-used times in the past.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final long KB = 1024;

    private Application app;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theFolderIsTrimmedLeastRecentlyUsedFirstAndTheSwanAppKept() throws Exception {
        long now = System.currentTimeMillis();
        put("com.baidu.swan", now - 40 * DAY, 1024 * KB);
        put("game.old", now - 30 * DAY, 512 * KB);
        put("game.recent", now - 3600 * 1000L, 512 * KB);
        put("game.now", now, 300 * KB);
        // The test's own comment reads this value 2 as 2 MB.
        VeloceIpcPrefs.putInt("velove_dir_size_threshold", 2);

        VeloceStorageManager.getInstance().trimToSizeThreshold(app);

        // 2.3 MB over 2 MB: the oldest app but swan goes, and that is enough.
        assertFalse(installed("game.old"));
        // Besides the database record, the app's root folder on disk goes too.
        assertFalse(new File(VeloceDirs.getAppRootPath("game.old")).exists());
        assertTrue(installed("game.recent"));
        assertTrue(installed("game.now"));
        assertTrue(installed("com.baidu.swan"));
    }

    @Test
    public void appsUnusedForAWeekAreRemovedButSwan() throws Exception {
        long now = System.currentTimeMillis();
        put("com.baidu.swan", now - 40 * DAY, KB);
        put("game.week", now - 8 * DAY, KB);
        put("game.day", now - DAY, KB);

        VeloceStorageManager.getInstance().uninstallExpiredApps(app);

        // The test waits for game.week to disappear rather than asserting right away, and it
        // checks the other two apps only after that.
        Waits.waitFor(() -> !installed("game.week"));
        assertTrue(installed("game.day"));
        assertTrue(installed("com.baidu.swan"));
    }

    private static boolean installed(String pkg) {
        return VeloceCore.isAppInstalled(pkg);
    }

    private void put(String pkg, long lastUsed, long bytes) throws Exception {
        // setLength gives the APK its full size without writing any data, and the same number goes
        // into info.size.
        File apk = new File(VeloceDirs.getBaseApkPath(pkg));
        apk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(bytes);
        }
        VeloceAppInfo2 info = new VeloceAppInfo2();
        info.packageName = pkg;
        info.apkPath = apk.getPath();
        info.size = bytes;
        info.lastUsedTime = lastUsed;
        // Marked INSTALLED so that VeloceCore.isAppInstalled reports the app before any clean-up
        // runs.
        info.setInstallState(VeloceAppInfo2.InstallState.INSTALLED);
        PackageDatabase.getInstance().saveAppInfo(app, info);
    }
}
