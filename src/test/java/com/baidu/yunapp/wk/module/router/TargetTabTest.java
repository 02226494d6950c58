/*
 * Checks how deep links and intent extras choose the home's starting tab, and which browse links
 * the link router lets through. Links enter through UriProxyActivity; the intent it starts is
 * captured and built into a HomeTabActivity by hand. The current item of the ViewPager2 with id
 * dx_page tells which tab is shown.
 */
package com.baidu.yunapp.wk.module.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.home.WebActivity;
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The home opens on the tab that its callers name.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetTabTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
    }

    @After
    public void stopServer() {
        FreshProcess.end();
        server.stop();
    }

    @Test
    public void bdwkLaunchWithATabIdOpensTheHomeOnThatTabAndTheQueueGoesToTheGameTab() {
        // tabId=2 in the launch link becomes the home's target tab.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bdwk://app?action=launch&tabId=2"));
        UriProxyActivity proxy = Robolectric.buildActivity(UriProxyActivity.class, view).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, started).setup();
        ViewPager2 pager = controller.get().findViewById(R.id.dx_page);
        assertEquals(2, pager.getCurrentItem());

        // The queue's home launch starts the home again; delivering that intent through newIntent
        // and idling the main looper moves the running home to tab 1.
        GameQueueManager.launchHomeGame(controller.get());
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aBrowseLinkOpensWebPagesButNoFileOfTheApp() {
        // An encoded file URL naming a file under the app's own data directory starts nothing.
        String file = Uri.encode("file:///data/data/com.baidu.yunapp/shared_prefs/cache.xml");
        Robolectric.buildActivity(UriProxyActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bdwk://app?action=browse&url=" + file))).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Robolectric.buildActivity(UriProxyActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("bdwk://app?action=browse&url=" + Uri.encode("https://h5.example/event")))).setup();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void aTabIdThatNamesNoTabOpensTheFirst() {
        // The tab is given as the string "9", which names no tab, so the home falls back to index
        // 0; openMyTab passes an int, so both forms reach the home.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(HomeTabActivity.EXTRA_TARGET_FRAG, "9");
        intent.setClassName("com.baidu.yunapp", HomeTabActivity.class.getName());
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.dx_page)).getCurrentItem());
    }
}
