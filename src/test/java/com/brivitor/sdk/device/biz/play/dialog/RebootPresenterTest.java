/*
 * Opens the reboot dialog through the play fragment's RebootPresenter, cancels it, then reopens
 * and confirms it. Whether a reboot was asked for is read from the log lines the statistics
 * reporter writes under its TAG, which ShadowLog keeps.
 */
package com.brivitor.sdk.device.biz.play.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.yunapp.wk.FreshProcess;
import com.brivitor.sdk.BriviTorSdk;
import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.helper.statistics.StatisticsReporter;
import com.brivitor.sdk.device.PlayScreens;
import com.brivitor.sdk.device.activity.PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RebootPresenterTest {

    @Before
    public void setUp() throws Exception {
        FreshProcess.start();
        BriviTorSdk.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns true once any entry under the reporter's tag has the message reboot. The log is not
     * cleared between the two halves of the test, so the cancel check must come before the
     * confirm.
     */
    private static boolean rebootReported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatisticsReporter.TAG)) {
            if (item.msg.equals("reboot")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void confirmRebootsAndCancelDoesNot() {
        PlayActivity activity = PlayScreens.start();
        RebootPresenter reboot = activity.playFragment.rebootPresenter;

        reboot.showRebootDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = reboot.rebootDialog.mRootView;
        assertEquals("重启云手机", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.device_will_reboot_pad),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_02).performClick();
        // The dismissal is committed on the looper, and without idling isAdded could still be
        // true.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reboot.rebootDialog.isAdded());
        assertFalse(rebootReported());

        reboot.showRebootDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is read again after reopening, so the click goes to the dialog now shown.
        reboot.rebootDialog.mRootView.findViewById(R.id.btn_01).performClick();
        assertTrue(rebootReported());
    }
}
