/*
 * Starts the play screen through PlayScreens with good or broken extras, then checks whether it
 * finishes, which toast it shows and what reaches its play fragment. The back-press test drives
 * the exit flow on two separate activity instances to show that the no-remind choice outlives the
 * first one.
 */
package com.brivitor.sdk.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.R;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.device.PlayScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        BriviTorSdk.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void validExtrasReachTheFragmentOnThePlayer() {
        // With a mounted pad and a non-zero user, the activity stays open and passes both values
        // to the fragment's dataHolder.
        PlayActivity activity = PlayScreens.start();
        assertFalse(activity.isFinishing());
        assertTrue(activity.playFragment.isAdded());
        assertEquals(42, activity.playFragment.dataHolder().userId);
        assertEquals("VM0100042", activity.playFragment.dataHolder().mPadCode);
    }

    /**
     * Back once shows the hint, twice asks (EnterDialog); OK leaves. With "don't ask again" ticked,
     * the next double back leaves at once.
     */
    @Test
    public void doubleBackAsksThenLeaves() {
        PlayActivity activity = PlayScreens.start();
        activity.onBackPressed();
        assertEquals("再按一次返回云手机列表", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // The exit dialog is shown through a fragment transaction, so the looper must run before
        // isAdded and its root view can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.exitDialog.isAdded());
        View dialog = activity.exitDialog.mRootView;
        assertEquals("返回云手机列表", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cb_no_remind)).setChecked(true);
        dialog.findViewById(R.id.btn_01).performClick();
        assertTrue(activity.isFinishing());

        // This is a new activity with the same extras. Because the tick was set on the first
        // instance, a double back here finishes at once without adding the dialog.
        PlayActivity again = PlayScreens.start();
        again.onBackPressed();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertFalse(again.exitDialog.isAdded());
    }

    @Test
    public void missingPadUnmountedPadOrNoUserFinish() {
        // Each case reads the latest toast right after its own start, since each start replaces
        // the toast the previous case left.
        PlayActivity noPad = PlayScreens.start(PlayScreens.intent(null, 42));
        assertTrue(noPad.isFinishing());
        assertEquals("设备异常", ShadowToast.getTextOfLatestToast());

        PlayActivity unmounted = PlayScreens.start(PlayScreens.intent(PlayScreens.pad(1), 42));
        assertTrue(unmounted.isFinishing());
        assertEquals("连接云手机失败，请重连或联系客服。错误码:2106004", ShadowToast.getTextOfLatestToast());

        PlayActivity noUser = PlayScreens.start(PlayScreens.intent(PlayScreens.pad(2), 0));
        assertTrue(noUser.isFinishing());
        // A zero user ID stops startup before the play fragment is created, so the field stays
        // null.
        assertNull(noUser.playFragment);
        assertEquals("账号未登录", ShadowToast.getTextOfLatestToast());
    }
}
