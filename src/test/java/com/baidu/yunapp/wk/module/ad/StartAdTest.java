/*
 * Runs a cloud game session through SessionRun with a free device and checks the start ad placed
 * in the loading area. In the first test, play connects no sooner than about three seconds after
 * the ad appears, and the ad is hidden once the video container shows. In the second, quitting
 * during the ad leaves no play fragment. Each test stops its run in a finally block, so a failure
 * still stops the run.
 */
package com.baidu.yunapp.wk.module.ad;

import static com.baidu.gamebox.module.cloudphone.SessionRun.STAR;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.SessionRun;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.WKGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start ad in a cloud game session with a free device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdTest {

    @Test
    public void theStartAdStartsTheCloudPhoneAfterItsWaitAndGoesWhenPlayStarts() throws Exception {
        SessionRun run = new SessionRun();
        try {
            // The app's game manager hands the session its ads, as at the app's start.
            WKGameManager.getInstance(RuntimeEnvironment.getApplication());
            CloudPhoneRunningActivity activity = run.open(STAR);
            // The ad is the first child added to mLoadingStub; the class name of its tag
            // identifies it.
            waitFor(() -> activity.mLoadingStub.getChildCount() > 0);
            // Robolectric's SystemClock follows the looper clock, which waitFor advances 50 ms a
            // step, so the 2900 ms check measures looper time, not real time.
            long shown = SystemClock.uptimeMillis();
            assertEquals("GameAdView", activity.mLoadingStub.getChildAt(0).getTag().getClass().getSimpleName());
            assertFalse(activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
            waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
            assertTrue(SystemClock.uptimeMillis() - shown >= 2900);
            View ad = activity.mLoadingStub.getChildAt(0);
            assertTrue(ad.isShown());
            // firstFrame is what lets the video container become visible, after which the ad must
            // no longer be shown.
            SessionRun.firstFrame(activity);
            waitFor(() -> activity.mVideoContainer.getVisibility() == View.VISIBLE);
            assertFalse(ad.isShown());
        } finally {
            run.stop();
        }
    }

    @Test
    public void quittingDuringTheStartAdStartsNoCloudPhone() throws Exception {
        SessionRun run = new SessionRun();
        try {
            WKGameManager.getInstance(RuntimeEnvironment.getApplication());
            CloudPhoneRunningActivity activity = run.open(STAR);
            waitFor(() -> activity.mLoadingStub.getChildCount() > 0);
            activity.findViewById(R.id.top_quit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dx_dialog_ok).performClick();
            assertTrue(activity.isFinishing());
            long quit = SystemClock.uptimeMillis();
            // Waits past 4 s of looper time, longer than the 2900 ms the ad held play back in the
            // other test, so a play fragment would exist by then had quitting not stopped it.
            waitFor(() -> SystemClock.uptimeMillis() - quit > 4000);
            assertNull(activity.mPlayFragemnt);
        } finally {
            run.stop();
        }
    }
}
