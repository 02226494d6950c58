/*
 * Exercises NaApiManager's init, install and start paths in a fresh process under Robolectric.
 * start calls FreshProcess.start and saves SDK_INT, and restoreSdk writes it back, because two
 * tests lower it to KitKat through reflection. Install and start answer through callbacks; tests
 * capture the answer in one-element arrays and poll with Waits where it may come later. The URL
 * install test serves a zip holding the Tetris plugin from a local AppServer and varies only the
 * MD5 saved in PackageDatabase.
 */
package com.baidu.searchbox.veloce.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.baidu.searchbox.veloce.api.launch.VeloceBridgeService;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.interfaces.IVeloceHost;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.veloce.TetrisPlugin;
import com.baidu.veloce.VeloceCore;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;
import com.baidu.yunapp.wk.devserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The runtime's API for native plugin apps: initialised in the main process it warms up the bridge
 * service; on a release without plugin support it refuses installs; a URL install checks the
 * download only against an MD5 that the caller recorded; a start that can't launch answers its
 * callback with false.
 */
@RunWith(RobolectricTestRunner.class)
public class NaApiManagerTest {
    /**
     * A host that ignores every event; init only needs a non-null host here.
     */
    private final IVeloceHost host = (event, packageName, extra) -> { };
    private Application app;
    /**
     * Build.VERSION.SDK_INT is static, so without restoring this value a lowered level would carry
     * into later tests in the same JVM.
     */
    private int sdk;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        sdk = Build.VERSION.SDK_INT;
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void initInTheMainProcessStartsTheBridgeService() {
        NaApiManager.getInstance().init(app, host);

        Intent[] started = new Intent[1];
        // The assignment sits inside the condition, so each poll takes the next started service
        // until one appears; once set, the first check short-circuits and no later intent is
        // consumed.
        Waits.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(VeloceBridgeService.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void anUnsupportedReleaseIsRefused() throws Exception {
        // Lowering SDK_INT before init puts the manager on its unsupported-release path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        NaApiManager.getInstance().init(app, host);

        int[] result = {-1};
        NaApiManager.getInstance().installVeloceApp(app, "com.example.minigame.tetris",
                "http://127.0.0.1/tetris.apk", false, new OnVeloceAppInstallCallback() {
                    @Override
                    public void onInstallFinished(int code) {
                        result[0] = code;
                    }

                    @Override
                    public void onInstallProgress(int progress) {
                    }
                });
        // The callback has already answered 0 here, with no wait, before the toast and the
        // started-service checks.
        assertEquals(0, result[0]);
        assertEquals("您的手机暂不支持该功能", ShadowToast.getTextOfLatestToast());
        // 200 ms of idle gives any asynchronous service start time to show up before asserting
        // that none did.
        Waits.idle(java.time.Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aUrlInstallChecksTheDownloadAgainstTheCallersMd5AndWithoutOneChecksNothing() throws Exception {
        Path data = Files.createTempDirectory("server-data");
        // apps.json and a zip holding the plugin APK as tetris.apk are laid out in a temp
        // directory, so the server answers files/tetris.zip with that zip.
        Files.copy(new File("src/test/resources/server-data/apps.json").toPath(), data.resolve("apps.json"));
        Files.createDirectories(data.resolve("files"));
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(data.resolve("files/tetris.zip")))) {
            out.putNextEntry(new ZipEntry("tetris.apk"));
            out.write(Files.readAllBytes(TetrisPlugin.APK.toPath()));
        }
        AppServer server = AppServer.start(data.toFile());
        try {
            VeloceAppInfo2 info = new VeloceAppInfo2();
            info.packageName = TetrisPlugin.PACKAGE;
            // This recorded MD5 is not the zip's digest, so the first install answers 2 and leaves
            // the app uninstalled.
            info.md5 = "0123456789abcdef0123456789abcdef";
            PackageDatabase.getInstance().saveAppInfo(app, info);
            assertEquals(2, install(server.url() + "files/tetris.zip"));
            assertFalse(VeloceCore.isAppInstalled(TetrisPlugin.PACKAGE));

            // With the record deleted there is no MD5 to compare, and the same download installs
            // and answers 1.
            PackageDatabase.getInstance().deleteApp(app, TetrisPlugin.PACKAGE);
            assertEquals(1, install(server.url() + "files/tetris.zip"));
            assertTrue(VeloceCore.isAppInstalled(TetrisPlugin.PACKAGE));
        } finally {
            // Stopped in finally, so a failed assertion still releases the server.
            server.stop();
        }
    }

    private int install(String url) {
        // -1 marks "no answer yet"; the wait below ends as soon as onInstallFinished writes any
        // code.
        int[] result = {-1};
        NaApiManager.getInstance().installVeloceApp(app, TetrisPlugin.PACKAGE, url, false,
                new OnVeloceAppInstallCallback() {
                    @Override
                    public void onInstallFinished(int code) {
                        result[0] = code;
                    }

                    @Override
                    public void onInstallProgress(int progress) {
                    }
                });
        Waits.waitFor(() -> result[0] != -1);
        return result[0];
    }

    @Test
    public void aStartOfAnAppNotInstalledAnswersFalse() {
        NaApiManager.getInstance().init(app, host);

        // A boxed Boolean stays null until the callback runs, which keeps "not answered" apart
        // from an answer of false.
        Boolean[] started = new Boolean[1];
        NaApiManager.getInstance().startVeloceApp(app, "com.example.minigame.absent", null,
                result -> started[0] = result);
        Waits.waitFor(() -> started[0] != null);
        assertFalse(started[0]);
    }

    @Test
    public void aStartOnAnUnsupportedReleaseAnswersFalse() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        Boolean[] started = new Boolean[1];
        NaApiManager.getInstance().startVeloceApp(app, TetrisPlugin.PACKAGE, null, result -> started[0] = result);
        // On an unsupported release the callback answers before startVeloceApp returns, so no wait
        // is needed, and no callback is left pending in mStartCallbacks.
        assertFalse(started[0]);
        assertTrue(NaApiManager.getInstance().mStartCallbacks.isEmpty());
    }
}
