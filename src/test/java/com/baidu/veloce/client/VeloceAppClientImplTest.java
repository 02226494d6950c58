package com.baidu.veloce.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.os.Process;

import com.baidu.veloce.TetrisPlugin;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.stub.ContentProviderStub;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.Waits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * A stub process's client: the server starts the process through its stub provider, keeps the
 * client binder and pid it hands back, and ends the plugin by finishing the process's activities
 * through that client, and a provider asked of the process first starts the plugin's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class VeloceAppClientImplTest {
    private static final String TETRIS = "com.example.minigame.tetris";
    private static final File APK = TetrisPlugin.APK;

    @Before
    public void start() throws Exception {
        FreshProcess.start();
        TetrisPlugin.install();
    }

    @Test
    public void theServerStartsAStubProcessAndFinishesItsActivitiesThroughItsClient() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManagerClient client = AppManagerClient.getInstance();

        // The stub provider answers with this process's pid (Robolectric runs every process in one).
        assertEquals(Process.myPid(), client.initProcess(TETRIS, TETRIS));
        assertFalse(activity.isFinishing());

        assertTrue(client.killApplicationProcess(TETRIS));
        Waits.waitFor(activity::isFinishing);
    }

    @Test
    public void aProviderAskedOfTheProcessFirstStartsThePluginsApplication() {
        ContentProvider stub = Robolectric.setupContentProvider(ContentProviderStub.StubP00.class,
                "com.baidu.yunapp.app_stub_P00");
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = TETRIS;
        provider.authority = "com.baidu.yunapp.app_stub_P00;" + TETRIS + ".scores";

        assertSame(stub.getIContentProvider().asBinder(),
                VeloceAppClientImpl.getInstance().acquireProviderClient(provider));
        // The plugin's Application runs over its installed APK's class loader.
        assertEquals(TETRIS, VeloceCore.getInstance().getCurrentProcessPackage());
        assertTrue(VeloceAppClientImpl.getInstance().getCurrentApplication().getClassLoader()
                instanceof DexClassLoader);
    }
}
