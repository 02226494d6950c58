/*
 * Tests the cloud-phone entry from the home. A session is set with signIn, or left empty, then
 * EntranceItem.jumCloudPhone is called and the test reads the broadcasts, the launched intent and
 * the toasts. The server answers from the checked-in data in place, since no test here edits it.
 * awaitStartedActivity polls the main looper until either a launch or a toast appears.
 */
package com.baidu.yunapp.wk.module.game.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.bean.PadBean;
import com.brivitor.sdk.basic.helper.ControlServerHelper;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.PlayScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The home's cloud-phone entry: sign-in first, then the user's phone from the SDK's server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPhoneEntryTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Serves the resources folder directly, because these tests change no files.
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before any test calls the entry.
        BriviTorSdk.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String uid) {
        // The bduss is derived from the uid. The uid picks the server's answer: 10001 has a phone
        // and 10002 has none.
        SapiAccount account = new SapiAccount();
        account.uid = uid;
        account.bduss = "bduss-" + uid;
        SapiAccountManager.getInstance().setSession(account);
    }

    /** Runs the main looper until the launch's answer has come (or 5 s). */
    private Intent awaitStartedActivity() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // A toast also ends the wait and returns null, which is the outcome for a user with no
            // phone.
            if (intent != null || ShadowToast.getLatestToast() != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void nobodySignedInAsksForLoginAndOpensNothing() {
        EntranceItem.INSTANCE.jumCloudPhone();
        // One idle is enough, because with nobody signed in the answer comes without a server
        // call.
        shadowOf(Looper.getMainLooper()).idle();

        boolean asked = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // With |=, any one broadcast carrying the login-failed action sets asked.
            asked |= BDPassportPubApi.ACTION_LOGIN_FAILED.equals(broadcast.getAction());
        }
        assertTrue("the app's sign-in was asked (and, here, fails)", asked);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signedInUserPlaysTheServersPhone() throws Exception {
        signIn("10001");
        EntranceItem.INSTANCE.jumCloudPhone();
        Intent intent = awaitStartedActivity();

        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        PadBean pad = (PadBean) intent.getSerializableExtra(PlayActivity.PAD_TAG);
        assertEquals("VM0100042", pad.getPadCode());
        assertEquals(42, intent.getIntExtra(PlayActivity.USER_ID, -1));
        // The pad code, user id and session id are expected to come from the server's answer for
        // this user.
        assertEquals("session-42", intent.getStringExtra(PlayActivity.SESSION_ID));

        // Builds the play screen from the launched intent, to check what it shows and the control
        // port it stores.
        PlayActivity activity = PlayScreens.start(intent);
        assertTrue(activity.playFragment.isAdded());
        assertEquals("正在连接云手机 VM0100042",
                ((TextView) activity.findViewById(R.id.tv_play_status)).getText().toString());
        assertEquals(9001, ControlServerHelper.sControlPort);
    }

    @Test
    public void userWithoutPhoneIsToldAndNothingOpens() throws Exception {
        signIn("10002");
        EntranceItem.INSTANCE.jumCloudPhone();
        assertNull(awaitStartedActivity());
        // The toast text is the only sign given to a user with no phone.
        assertEquals("您还没有云手机", ShadowToast.getTextOfLatestToast());
    }
}
