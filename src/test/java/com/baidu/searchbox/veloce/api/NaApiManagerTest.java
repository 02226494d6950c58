package com.baidu.searchbox.veloce.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.baidu.searchbox.veloce.api.launch.VeloceBridgeService;
import com.baidu.searchbox.veloce.interfaces.IVeloceHost;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The runtime's API for native plugin apps: initialised in the main process it warms up the bridge
 * service; on a release without plugin support it refuses installs; a start that can't launch
 * answers its callback with false.
 */
@RunWith(RobolectricTestRunner.class)
public class NaApiManagerTest {
    private final IVeloceHost host = (event, packageName, extra) -> { };
    private Application app;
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
        Waits.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(VeloceBridgeService.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void anUnsupportedReleaseIsRefused() throws Exception {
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
        assertEquals(0, result[0]);
        assertEquals("您的手机暂不支持该功能", ShadowToast.getTextOfLatestToast());
        Waits.idle(java.time.Duration.ofMillis(200));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aStartOfAnAppNotInstalledAnswersFalse() {
        NaApiManager.getInstance().init(app, host);

        Boolean[] started = new Boolean[1];
        NaApiManager.getInstance().startVeloceApp(app, "com.example.minigame.absent", null,
                result -> started[0] = result);
        Waits.waitFor(() -> started[0] != null);
        assertFalse(started[0]);
    }
}
