/*
 * Exercises VipMemberManager directly, without UI, against the local server's accounts, switching
 * the SAPI session between test bduss values. The tests show that the app token comes from a
 * membership query, that it and the membership survive an unreachable server, and that both are
 * dropped on logout or when the server doesn't know the account.
 */
package com.baidu.yunapp.wk.module.passport.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.devserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The membership's rules: it follows the signed-in account and the VIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class VipMemberManagerTest {

    private AppServer server;
    private VipMemberManager manager;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(new File("src/test/resources/server-data")).pointApp();
        FreshProcess.start();
        Context context = RuntimeEnvironment.getApplication();
        manager = VipMemberManager.getInstance(context);
    }

    @After
    public void stopServer() {
        // Points the server URL at an address where nothing answers once each test ends.
        WKServerUrl.setServer("http://127.0.0.1:1/");
    }

    private static void signIn(String bduss) {
        SapiAccount account = new SapiAccount();
        account.bduss = bduss;
        SapiAccountManager.getInstance().setSession(account);
    }

    @Test
    public void deleteMemberEndsTheMembershipAtTheServerOnlyWithAnAppToken() {
        signIn("bduss-member");
        // deleteMemberSync needs the app token that only a membership query fetches, so it fails
        // before the query and succeeds after it.
        assertFalse("no token before a query", manager.deleteMemberSync());
        assertTrue(manager.queryVipMemberInfo().isVipValid());
        assertTrue(manager.deleteMemberSync());
        // After the delete, a query returns no membership, but the user name from the first query
        // stays.
        assertNull(manager.queryVipMemberInfo());
        assertEquals("ybb_10001", manager.getYbbUserName());
    }

    @Test
    public void membershipFollowsTheAccountAndTheServer() {
        signIn("bduss-lapsed");
        // A lapsed account still returns info, only not a valid one.
        VipMemberInfo lapsed = manager.queryVipMemberInfo();
        assertNotNull(lapsed);
        assertFalse(lapsed.isVipValid());

        signIn("bduss-member");
        manager.queryVipMemberInfo();
        // Cuts the server off mid-test to show that the last answer is kept.
        WKServerUrl.setServer("http://127.0.0.1:1/");
        assertTrue("kept while the server can't be reached", manager.queryVipMemberInfo().isVipValid());
        assertNotNull(manager.getYbbToken());

        SapiAccountManager.getInstance().logout();
        assertNull(manager.queryVipMemberInfo());
        assertNull(manager.getYbbToken());
        assertNull(manager.getYbbUserName());
    }

    @Test
    public void anAccountTheServerDoesNotKnowIsCleared() {
        signIn("bduss-member");
        manager.queryVipMemberInfo();
        // Switching to an account the server doesn't know drops the previous member's info and
        // token.
        signIn("bduss-unknown");
        assertNull(manager.queryVipMemberInfo());
        assertNull(manager.getYbbToken());
    }
}
