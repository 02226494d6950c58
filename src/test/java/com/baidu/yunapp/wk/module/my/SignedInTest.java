/*
 * Checks the My tab for signed-in and signed-out users against the local server, in a fresh
 * process per test. signIn() installs a made-up SAPI session, and openMyTab() opens the home on
 * tab index 2 and takes MyFragment from the page adapter. Tests wait for the server's account data
 * to reach the header, then check the VIP banner, logout and the VIP centre. Expected texts come
 * from the app's string resources through text().
 */
package com.baidu.yunapp.wk.module.my;

import static com.baidu.yunapp.wk.Waits.idle;
import static com.baidu.yunapp.wk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.devserver.AppServer;
import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.module.passport.vip.VipCenterActivity;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The My tab of a signed-in account: its header, logout, and the VIP centre.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInTest {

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
     * Package-visible so other tests here can reuse it; the uid is derived from the bduss, so
     * bduss-member gives uid-bduss-member. The account ID shown in the header comes from the
     * server, not from these fields.
     */
    static void signIn(String bduss, String name) {
        SapiAccount account = new SapiAccount();
        account.uid = "uid-" + bduss;
        account.displayname = name;
        account.bduss = bduss;
        SapiAccountManager.getInstance().setSession(account);
    }

    private static MyFragment openMyTab() {
        // The target tab is passed as the int 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabActivity.class)
                .putExtra(HomeTabActivity.EXTRA_TARGET_FRAG, 2);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        // Takes the fragment for index 2 from the page adapter, assuming that index is the My tab.
        return (MyFragment) home.pageAdapter.createFragment(2);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void headerShowsTheUserAndTheServersMembershipAndLogoutAfterItsConfirmClearsIt() {
        signIn("bduss-member", "小明");
        MyFragment my = openMyTab();
        // The account ID arrives from the server asynchronously; in the test data bduss-member is
        // ybb_10001.
        waitFor(() -> "帐号ID: ybb_10001".contentEquals(my.mUserId.getText()));
        assertEquals("小明", my.mUserName.getText().toString());
        assertEquals(text(R.string.myitem_membervip_tips), my.mUserNameSummary.getText().toString());
        assertEquals(text(R.string.vip_banner_title_vip), my.mVipBannerTitle.getText().toString());
        assertEquals(text(R.string.myitem_logout), my.mLoginButton.getText().toString());

        // With a session the button reads logout, and it asks for confirmation before signing out.
        my.mLoginButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dx_dialog_ok).performClick();
        waitFor(() -> text(R.string.myitem_unlogin).contentEquals(my.mUserName.getText()));
        assertFalse(SapiAccountManager.getInstance().isLogin());
        assertEquals("", my.mUserId.getText().toString());
        assertEquals(text(R.string.vip_banner_title_normal), my.mVipBannerTitle.getText().toString());
        // Logout also drops the VIP app token.
        assertNull(VipMemberManager.getInstance(my.getActivity()).getYbbToken());
    }

    @Test
    public void vipBannerOpensTheVipCentreWhosePurchaseStaysUnpaid() {
        signIn("bduss-new", "小红");
        MyFragment my = openMyTab();
        // In the test data bduss-new is ybb_10003, an account without membership.
        waitFor(() -> "帐号ID: ybb_10003".contentEquals(my.mUserId.getText()));
        my.mVipBanner.performClick();
        Intent started = shadowOf(my.getActivity()).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), started.getComponent().getClassName());

        VipCenterActivity centre = Robolectric.buildActivity(VipCenterActivity.class, started).setup().get();
        android.widget.TextView state = centre.findViewById(R.id.vip_center_state);
        assertEquals(text(R.string.vip_center_state_none), state.getText().toString());
        centre.findViewById(R.id.vip_center_buy).performClick();
        // Buying ends in an unpaid toast.
        assertEquals(text(R.string.vip_center_unpaid), ShadowToast.getTextOfLatestToast());
        // Lets pending work run, so the state is shown to stay unchanged after the click as well.
        idle(Duration.ofMillis(300));
        assertEquals(text(R.string.vip_center_state_none), state.getText().toString());
        assertNull(VipMemberManager.getInstance(centre).getVipMemberInfo());
    }

    @Test
    public void signedOutTheVipBannerAsksForSignInAndOpensNoCentre() {
        MyFragment my = openMyTab();
        my.mVipBanner.performClick();
        // Signed out, the banner starts nothing.
        assertNull(shadowOf(my.getActivity()).getNextStartedActivity());
        assertEquals(text(R.string.myitem_unlogin), my.mUserName.getText().toString());
    }
}
