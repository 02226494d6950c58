/*
 * Drives the older home activity against a local app server started from the test data folder,
 * with the backend pointed at it through a system property and a fresh process begun before each
 * test. The test marks Wi-Fi as connected and installs one game. It checks that the three-button
 * bottom bar moves the pager and changes the title bar. Then it boosts that game from the booster
 * page's list, answers the consent request on the home's behalf, and waits for the booster detail
 * screen to be started.
 */
package com.baidu.yunapp.wk.home;

import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.install;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.names;
import static com.baidu.gamebooster.boosterui.api.ui.BoosterListsTest.row;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.booster.BoosterDetailActivity;
import com.baidu.yunapp.wk.module.booster.fragment.BoosterMainFragment;
import com.baidu.yunapp.wk.module.game.fragment.HomeFragment;
import com.baidu.yunapp.wk.module.my.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

/**
 * The older home (reached by explicit intent): its bottom bar switches its pages, and its booster
 * page opens the booster's screens through the home.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    /**
     * Started before each test and stopped after it; its url is the value of the backend property.
     */
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // The data folder path is relative, so the test must run with the module root as its
        // working directory; pointApp is chained before the url is read.
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        // Set before FreshProcess.start and cleared in stopServer, so the property does not carry
        // over to other test classes run in the same JVM.
        System.setProperty(Backend.PROP_SERVER, server.url());
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(Backend.PROP_SERVER);
    }

    /** Lets the pager's scroll settle: it moves as the screen's frames are drawn, here one by one. */
    private static void settle(Activity activity) {
        // The bitmap takes the decor view's current size; Bitmap.createBitmap rejects a zero width
        // or height, so this relies on the activity having been laid out already.
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Two rounds: each idle moves the looper clock on one second so the pager's scroll time
        // passes, and each draw lets the scroll take its next step; the final idle runs whatever
        // the drawing posted.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(frame);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBarSwitchesThePagesAndTheBoosterPageOpensTheBoostPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Installs a game package under the label that the booster list is later searched for.
        install("com.tencent.tmgp.sgame", "王者荣耀", 2);
        // setup takes the activity through create, start and resume; the idle that follows runs
        // what those steps posted before any view is read.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.pager);
        ViewGroup bar = home.findViewById(R.id.bottom_navigation_bar);
        TextView title = home.findViewById(R.id.dx_title_text);
        // Index 0 is the home page, 1 the booster page and 2 the my page, as the assertions after
        // each click confirm.
        assertEquals(3, bar.getChildCount());
        assertEquals("首页", title.getText().toString());
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);

        // The my page is chosen first and the booster page second, so the title bar is seen to
        // hide and then to show again.
        bar.getChildAt(2).performClick();
        settle(home);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("the my page shows no title", "", title.getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.titlebar).getVisibility());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyFragment));

        bar.getChildAt(1).performClick();
        settle(home);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("加速", title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.titlebar).getVisibility());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BoosterMainFragment));

        // Boosting a game of "my games": the VPN consent comes back to the home, which hands it
        // to the booster; the booster then asks the home for its boost page.
        waitFor(() -> names(home, com.cloudgame.boosterui.R.id.list).contains("王者荣耀"));
        // row finds the list row that shows the label, and its booster button starts the boost.
        row(home, com.cloudgame.boosterui.R.id.list, "王者荣耀")
                .findViewById(com.cloudgame.boosterui.R.id.booster).performClick();
        // The consent activity is started for a result by the home, so the test takes that intent
        // and answers it with RESULT_OK and no data.
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null);
        // Polled because the request comes from the app's own threads; peek leaves the intent in
        // place, and the match is made on the component's class name.
        waitFor(() -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && BoosterDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The detail activity's static uniqueID holds the game's package, so it can be read
        // without building that activity.
        assertEquals("com.tencent.tmgp.sgame", BoosterDetailActivity.uniqueID);
    }
}
