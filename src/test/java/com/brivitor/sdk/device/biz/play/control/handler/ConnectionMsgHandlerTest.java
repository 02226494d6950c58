/*
 * Starts the play screen and wraps its fragment and player controller in a new PlayControlManager.
 * It then feeds connection codes through onMouseEvent and judges each code by its effect: the
 * control node index, whether the activity finishes, and the latest toast. The retry case walks
 * the two nodes PlayScreens supplies. The last test shows that a missing network is checked before
 * any node switch.
 */
package com.brivitor.sdk.device.biz.play.control.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.device.PlayScreens;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.biz.play.player.PlayControlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The control server's connection codes, as the player hands them to PlayControlManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionMsgHandlerTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        BriviTorSdk.init(RuntimeEnvironment.getApplication());
    }

    /**
     * A fresh manager is made per call, so the node index starts at 0 each time, as the no-network
     * test relies on.
     */
    private static PlayControlManager manager(PlayActivity activity) {
        return new PlayControlManager(activity.playFragment, activity.playFragment.playerController);
    }

    @Test
    public void lineErrorMovesToTheNextNodeThenEndsAfterTheLast() {
        PlayActivity activity = PlayScreens.start();
        PlayControlManager manager = manager(activity);

        // With node 1 still left, this code moves the index from 0 to 1 and the screen stays open.
        manager.onMouseEvent(262254);
        assertEquals(1, manager.getControlNodeIndex());
        assertFalse(activity.isFinishing());

        // At index 1 of two nodes there is nowhere further to go, so the index stays put and the
        // screen ends with a toast carrying the code.
        manager.onMouseEvent(262254);
        assertEquals("no node after the last", 1, manager.getControlNodeIndex());
        assertTrue(activity.isFinishing());
        assertEquals("连接云手机失败，请重连或联系客服。错误码:262254", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingCodesFinishAndControlFailureStays() {
        PlayActivity taken = PlayScreens.start();
        manager(taken).onMouseEvent(196613);
        assertTrue(taken.isFinishing());
        assertEquals("云手机被其他客户端控制，若非本人操作，请及时修改密码", ShadowToast.getTextOfLatestToast());

        PlayActivity full = PlayScreens.start();
        manager(full).onMouseEvent(196653);
        assertTrue(full.isFinishing());
        assertEquals("服务器人数爆满，请稍后重试", ShadowToast.getTextOfLatestToast());

        PlayActivity failed = PlayScreens.start();
        // Unlike the two codes above, this one only toasts with its code and leaves the screen
        // open.
        manager(failed).onMouseEvent(196628);
        assertFalse(failed.isFinishing());
        assertEquals("控制云手机失败，请重启云手机或联系客服。错误码:196628", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkEndsEvenOnARetryableCode() {
        PlayActivity activity = PlayScreens.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report no network. The same retryable
        // code then ends the screen at index 0 instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);

        PlayControlManager manager = manager(activity);
        manager.onMouseEvent(262254);
        assertEquals(0, manager.getControlNodeIndex());
        assertTrue(activity.isFinishing());
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }
}
