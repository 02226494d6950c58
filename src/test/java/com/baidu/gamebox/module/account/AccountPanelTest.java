/*
 * Drives the account panel of a cloud session through Robolectric. Each test builds a SessionRun
 * whose game STAR has an account configuration, opens the running activity through panel(), and
 * then either clicks one of the panel's buttons or lets a reported account problem be answered.
 * Results are read from two places: the run server's GameBoxPart, which records restore requests,
 * and the connect flag of the activity's play fragment. tearDown stops the run after every test,
 * so no session carries into the next one.
 */
package com.baidu.gamebox.module.account;

import static com.baidu.gamebox.module.cloudphone.SessionRun.STAR;
import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.AppConfigMgr;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.SessionRun;
import com.baidu.yunapp.wk.devserver.GameBoxPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The account panel on the session's loading screen, for a game whose account the platform backs
 * up, and the answer to a reported account problem.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPanelTest {
    private SessionRun run;
    private GameBoxPart cloud;

    @Before
    public void setUp() throws Exception {
        // Platform backup and type choice are both on, so the panel is offered when the session
        // opens. The accountRestoreTime of 10 is passed to the app as written.
        run = new SessionRun().game(STAR, "accountConfig",
                "{\"isPlatformBackupEnabled\": true, \"isTypeChooseAvailable\": true, \"accountRestoreTime\": 10}");
        cloud = run.server.part(GameBoxPart.class);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private CloudPhoneRunningActivity panel() {
        CloudPhoneRunningActivity activity = run.open(STAR);
        // Opening is asynchronous, so this returns only once the panel is visible. Clicks made by
        // the tests therefore land on a shown view.
        waitFor(() -> activity.mAccountPanel.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void restoringThePlatformAccountAsksTheServerThenPlays() {
        CloudPhoneRunningActivity activity = panel();
        activity.mAccountPanel.findViewById(R.id.account_platform_btn).performClick();
        // Wait for the first recorded restore before comparing the whole list. The assertion then
        // proves that one restore was asked, for pad-1 with game 101, and no more.
        waitFor(() -> !cloud.restores().isEmpty());
        assertEquals(List.of("pad-1/101"), cloud.restores());
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
    }

    @Test
    public void withTheContractUntickedNothingIsRestored() {
        CloudPhoneRunningActivity activity = panel();
        ((CheckBox) activity.mAccountPanel.findViewById(R.id.accept_contract_cb)).setChecked(false);
        activity.mAccountPanel.findViewById(R.id.account_platform_btn).performClick();
        // A wait cannot prove that something did not happen. Idling 300 ms gives a wrongly started
        // restore or play time to show up before the empty checks below.
        idle(Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.gb_accept_contract_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.restores().isEmpty());
        // Either no play fragment at all, or one that has not connected, counts as not playing.
        assertTrue(activity.mPlayFragemnt == null || !activity.mPlayFragemnt.connectFlag);
    }

    @Test
    public void theOwnAccountPlaysWithoutARestore() {
        CloudPhoneRunningActivity activity = panel();
        activity.mAccountPanel.findViewById(R.id.account_user_btn).performClick();
        waitFor(() -> activity.mPlayFragemnt != null && activity.mPlayFragemnt.connectFlag);
        assertTrue(cloud.restores().isEmpty());
    }

    @Test
    public void aReportedAccountProblemGetsTheServersAnswerOnce() throws Exception {
        // Registers STAR's config again before the activity is opened, this time with an exception
        // method and a message for the panel to show.
        run.game(STAR, "accountConfig", "{\"isPlatformBackupEnabled\": true, \"isTypeChooseAvailable\": true,"
                + " \"accountExceptionMethod\": 1, \"accountExceptionMsg\": \"已为你找回帐号\"}");
        // Marks the problem as already reported, so opening the session shows the configured
        // answer in a dialog.
        AppConfigMgr.setAccountExceptionReported(RuntimeEnvironment.getApplication(), STAR, true);
        CloudPhoneRunningActivity activity = panel();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.baidu.yunapp.R.id.dx_dialog_message);
        assertEquals("已为你找回帐号", message.getText().toString());
        // The reported flag is cleared once the dialog shows, so a later session would not show
        // the answer again.
        assertFalse(AppConfigMgr.isAccountExceptionReported(activity, STAR));
    }
}
