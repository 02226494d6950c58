/*
 * Checks that quitting a cloud session shows a filled full-screen ad on the page the session
 * returns to, and shows nothing when no ad is filled. setUp starts a session and a plain activity
 * standing for the app's page, then registers that page as the ad config's last context. quit()
 * opens the STAR game, waits until the play fragment has connected, presses back and confirms the
 * quit dialog. Each test then inspects which activities the full-screen ad was shown on.
 */
package com.baidu.gamebox.module.cloudphone.utils;

import static com.baidu.gamebox.module.cloudphone.SessionRun.STAR;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.SessionRun;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The full-screen ad after the player quits a session, shown on the app's page that the session
 * returns to.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitAdTest {
    private SessionRun run;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        run = new SessionRun();
        // The app's page resumed before the session (as the home tabs do).
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page registered here is the one a shown ad is expected to land on, rather than the
        // session activity.
        CsjConfig.INSTANCE.setLastContext(page);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private CloudPhoneRunningActivity quit() {
        CloudPhoneRunningActivity activity = run.open(STAR);
        // The fragment is created during the session, so null is checked before connectFlag is
        // read.
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        activity.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        // The back press raised the quit dialog, and clicking its OK button has to finish the
        // session.
        quit.findViewById(com.baidu.yunapp.R.id.dx_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void aFilledQuitAdShowsOnThePageReturnedTo() {
        // Makes one full-screen video available before quitting, so the quit has an ad to show.
        TTAdNative.fillFullScreenVideos(1);
        quit();
        // Exactly one show, on the page registered in setUp.
        assertEquals(List.of(page), TTAdNative.fullScreenShown());
    }

    @Test
    public void withNoAdFilledQuittingShowsNone() {
        quit();
        assertTrue(TTAdNative.fullScreenShown().isEmpty());
    }
}
