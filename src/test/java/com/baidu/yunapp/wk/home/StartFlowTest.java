/*
 * Walks the app's first and later starts against a local app server, with a fresh process begun
 * and ended around each test. startSplash builds the splash, optionally presses a button of the
 * agreement dialog, lets one second of main-looper time pass and returns the intent the splash
 * started. The tests check four things. Accepting leads to the guide and on to the tabbed home,
 * and a later start goes straight home. The guide does nothing without a network, and declining
 * closes the splash. Finally, the home's tab bar switches pages, and back pressed twice exits.
 */
package com.baidu.yunapp.wk.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.my.MyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The app's start: agreement, guide, home tabs, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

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

    /**
     * agreementButton is a DialogInterface button constant, or 0 to skip the dialog lookup; a
     * later start passes 0 and is expected to go straight to the home.
     */
    private static Intent startSplash(int agreementButton) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (agreementButton != 0) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertNotNull("the agreement is asked at the first start", dialog);
            dialog.getButton(agreementButton).performClick();
        }
        // One second of looper time lets the splash's posted start run; the returned intent is
        // null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartAcceptedOpensGuideThenHomeAndLaterStartsGoHome() {
        Intent guide = startSplash(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // Built from the splash's own intent, so the guide gets whatever extras the splash put on
        // it.
        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        View enter = guideActivity.findViewById(R.id.mTvMain);
        assertEquals("enter shows on the last page only", View.GONE, enter.getVisibility());
        // performClick runs the click listener even though the view is GONE, so home is reached
        // from the guide's first page.
        enter.performClick();
        Intent home = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        // After entering home the flag is true; in the no-network test it stays false.
        assertTrue(WKAppConfigMgr.isShowGuide(guideActivity));

        Intent later = startSplash(0);
        assertEquals(HomeTabActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void guideStaysWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: the enter click then leaves the guide open, starts
        // nothing, leaves the flag unset and shows the network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.mTvMain).performClick();
        assertFalse(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        assertFalse(WKAppConfigMgr.isShowGuide(guide));
        assertEquals(guide.getString(R.string.network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedAgreementClosesTheApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effect is posted, so the looper is idled before the checks that
        // the splash is finishing and started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void homeShowsItsTabsAndAChosenTabShowsItsPage() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        RecyclerView bar = home.findViewById(R.id.rv_bar);
        assertEquals(3, bar.getAdapter().getItemCount());
        // A RecyclerView has no child views until it is measured and laid out; without the 1080 by
        // 150 layout, findViewHolderForAdapterPosition would return null.
        bar.measure(0, 0);
        bar.layout(0, 0, 1080, 150);
        bar.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = home.findViewById(R.id.dx_page);
        assertEquals(2, pager.getCurrentItem());
        // The test requires createFragment(2) to return the fragment the pager already added for
        // that position, not a detached new one.
        Fragment shown = home.pageAdapter.createFragment(2);
        assertTrue(shown instanceof MyFragment);
        assertTrue(shown.isAdded());
    }

    @Test
    public void backTwiceExitsBackOnceWarns() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // The clock of a device has run for longer than the 3 s window since boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The first press only shows the quit toast; the second press within the window finishes
        // the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.home_quit_toast), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
