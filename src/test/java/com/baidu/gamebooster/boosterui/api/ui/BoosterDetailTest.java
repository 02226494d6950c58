/*
 * Drives a boost end to end under Robolectric, with the backend served by AppServer from the test
 * resources. The test clicks the home list's boost button and hands the VPN consent result to
 * BoosterUI. It opens the detail page from the data BoosterUI passes to its switch callback, then
 * binds the VPN service by hand with the Intent Tornado started. Figures reported through
 * Tun2tornado must appear on the page, and a confirmed pause must stop the boost. A shadow of
 * VpnService.Builder ignores address, DNS and route calls, records each allowed package and
 * returns one end of a pipe as the tunnel. A second test binds the service for a package that is
 * not installed and waits for the start-failure broadcast.
 */
package com.baidu.gamebooster.boosterui.api.ui;

import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.host;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.install;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.names;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.row;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.booster.BoosterDetailActivity;
import com.baidu.yunjiasu.tornadosdk.Tornado;
import com.baidu.yunjiasu.tornadosdk.TrdVpnService;
import com.cloudgame.boosterui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tun2tornado.Tun2tornado;

/**
 * Boosting a game: the VPN service with the engine's stand-in, and the boost page's figures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterDetailTest.ShadowVpnBuilder.class)
public class BoosterDetailTest {

    /**
     * The device's tunnel: a pipe stands for the tun interface the system would create (the JVM
     * lacks the numeric address parser that the builder's address calls use).
     */
    @Implements(VpnService.Builder.class)
    public static class ShadowVpnBuilder {
        /**
         * Packages passed to addAllowedApplication, in call order. It is static because
         * Robolectric creates the shadow itself, so the test reads it here; startServer clears it
         * before each test.
         */
        static final List<String> ALLOWED = new ArrayList<>();

        /**
         * The real Builder being shadowed. Each method returns it so that the builder's chained
         * calls keep working.
         */
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        /**
         * As the system does: a package that is not installed is refused.
         */
        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            // getApplicationInfo throws NameNotFoundException for a package the shadow package
            // manager lacks, so an absent package fails before it is recorded.
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            ALLOWED.add(packageName);
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Returns the read end of a new pipe as the tunnel's descriptor; the write end is not
            // kept.
            return ParcelFileDescriptor.createPipe()[0];
        }
    }

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        // Points Backend at the local AppServer through this system property. stopServer clears it
        // so that it does not carry over into later tests.
        System.setProperty(Backend.PROP_SERVER, server.url());
        FreshProcess.start();
        // The allowed list is static and would otherwise still hold the previous test's packages.
        ShadowVpnBuilder.ALLOWED.clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(Backend.PROP_SERVER);
    }

    @Test
    public void boostStartsTheVpnAndThePageShowsItsFiguresUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        install("com.tencent.tmgp.sgame", "王者荣耀", 2);
        // Filled by the switch callback; waitFor polls it until the first Bundle arrives.
        List<Bundle> detail = new ArrayList<>();
        FragmentActivity home = host();
        // The home opens the boost page it is asked for.
        BoosterUI.setOnSwitchUI((ui, data) -> {
            if (ui == BoosterUI.UI.UI_BOOSTER_DETAIL) {
                detail.add(data);
            }
        });
        // row() only sees rows the list has already laid out, so this waits for the game's row
        // before clicking it.
        waitFor(() -> names(home, R.id.list).contains("王者荣耀"));
        row(home, R.id.list, "王者荣耀").findViewById(R.id.booster).performClick();
        // The system asks the user to allow the VPN; the home hands the answer to the booster.
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        // Feeds back the booster's own request code with RESULT_OK and no data, as the home
        // activity would after the user consents.
        BoosterUI.onMainActivityResult(consent.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> !detail.isEmpty());
        // Set from the uniqueID in the switch data before the activity is built, so the page opens
        // on this boost.
        BoosterDetailActivity.uniqueID = detail.get(0).getString("uniqueID");
        ActivityController<BoosterDetailActivity> page = Robolectric.buildActivity(BoosterDetailActivity.class).setup();
        assertEquals("王者荣耀", text(page, R.id.boost_name));

        // Tornado binds the VPN service; the system runs it with what Tornado sent.
        idle(Duration.ofMillis(200));
        // The next started service Intent is Tornado's bind request. Its extras carry the game's
        // package and the region HK.
        Intent bind = shadowOf(app).getNextStartedService();
        assertEquals(TrdVpnService.class.getName(), bind.getComponent().getClassName());
        assertEquals("com.tencent.tmgp.sgame", bind.getStringExtra("pack"));
        assertEquals("HK", bind.getStringExtra("region"));
        // Robolectric does not carry out the bind by itself, so the service is created and onBind
        // is called with Tornado's Intent.
        Robolectric.buildService(TrdVpnService.class, bind).create().get().onBind(bind);
        // The engine reports running only once the service has set up the tunnel.
        waitFor(() -> BoosterCore.get().isBoosterRunning());
        // Only the game goes through the tunnel, of the packages this device has.
        assertEquals(List.of("com.tencent.tmgp.sgame"), ShadowVpnBuilder.ALLOWED);

        // Each report must return true. The values then reach the page as the floats 45.0 and 2.0.
        assertTrue(Tun2tornado.report("TRD_LATENCY", "45"));
        assertTrue(Tun2tornado.report("TRD_LOSS", "2"));
        waitFor(() -> "45.0".equals(text(page, R.id.boost_delay)));
        assertEquals("2.0", text(page, R.id.boost_loss));
        assertEquals("100", text(page, R.id.boost_improve));

        page.get().findViewById(R.id.boost_pause).performClick();
        // Confirms the pause in the dialog the pause button opened. After a short idle the engine
        // has stopped, a service connection has been unbound and the page is finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(BoosterCore.get().isBoosterRunning());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void aGameThatIsNotInstalledFailsTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds Tornado's Intent by hand for a package the shadow package manager does not have,
        // so addAllowedApplication throws during the start.
        Intent bind = new Intent(app, TrdVpnService.class).putExtra("pack", "com.example.absent")
                .putExtra("region", "HK").putExtra("ak", "ak").putExtra("sk", "sk").putExtra("uuid", "u")
                .putExtra("allowedAllApp", false).putExtra("allowedGooglePlay", false);
        Robolectric.buildService(TrdVpnService.class, bind).create().get().onBind(bind);
        // The failure shows only as a broadcast with Tornado's START_FAIL action, so the test
        // polls the sent broadcasts for it.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Tornado.Action.START_FAIL.equals(i.getAction())));
    }

    /**
     * Casts the found view to TextView; an id whose view is another kind fails with
     * ClassCastException.
     */
    private static String text(ActivityController<?> page, int id) {
        return ((TextView) page.get().findViewById(id)).getText().toString();
    }
}
