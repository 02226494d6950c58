package com.baidu.veloce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.pm.IAppInstallCallback;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The test data's mini game, installed into the runtime through the app-manager client. */
public final class TetrisPlugin {
    public static final String PACKAGE = "com.example.minigame.tetris";
    public static final File APK = new File("src/test/resources/server-data/files/minigame-tetris.apk");

    private TetrisPlugin() {
    }

    /** Installs the APK and waits until the server reports that the install succeeded. */
    public static void install() throws Exception {
        final int[] result = {0};
        final CountDownLatch done = new CountDownLatch(1);
        AppManagerClient.getInstance().installPackage(APK.getPath(), 0, new IAppInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int code) {
                result[0] = code;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(VeloceCore.INSTALL_SUCCEEDED, result[0]);
    }
}
