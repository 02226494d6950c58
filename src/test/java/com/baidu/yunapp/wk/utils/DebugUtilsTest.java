package com.baidu.yunapp.wk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.my.SettingsActivity;
import com.baidu.yunapp.wk.pay.NuomiPay;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.github.moduth.blockcanary.BlockCanary;

import core.common.base.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The debug panel: what is set there is what the app then reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugUtilsTest {

    @Before
    public void freshProcess() throws Exception {
        FreshProcess.start();
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    @Test
    public void thePayEnvironmentSetInThePanelIsTheOneTheAppReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = new TextView(activity);
        version.setText("About");
        DebugUtils.initDebugDialog(activity, version);
        version.performClick();

        Dialog panel = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(panel.getWindow().getDecorView(), fields);
        EditText payEnv = fields.get(fields.size() - 1);
        assertEquals(String.valueOf(NuomiPay.ENV_ONLINE), payEnv.getText().toString());
        payEnv.setText(String.valueOf(NuomiPay.ENV_PREVIEW));
        panel.findViewById(R.id.dx_dialog_ok).performClick();

        assertEquals(NuomiPay.ENV_PREVIEW, NuomiPay.getEnv());
    }

    private static Button findButton(View view, String prefix) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(prefix)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void debugToolsReportABlockedMainThreadAndThePanelSwitchesTheDoKitIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // DoKit puts its floating icon on the top activity: one is up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Its install would send the user's info to DoKit's own server before the code turns that
        // off: off from the start here.
        DoraemonKit.disableUpload();
        // The app's VM policy ends the process at a leaked SQLite object. This JVM holds the
        // databases of earlier tests, which it finalizes when a collection runs (their pool threads
        // end at any time): they are finalized before the policy is set, and it is lifted at once,
        // or it ends the whole test run.
        System.gc();
        System.runFinalization();
        DebugUtils.initDebugTools(app);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        try {
            // Robolectric's main looper does not log its messages: play BlockCanary's monitor the
            // lines that the looper logs around one message that holds the thread for 1.2 s.
            Field logging = Looper.class.getDeclaredField("mLogging");
            logging.setAccessible(true);
            Printer monitor = (Printer) logging.get(Looper.getMainLooper());
            monitor.println(">>>>> Dispatching to Handler (test) null: 0");
            SystemClock.sleep(1200); // the sampler's clock
            Thread.sleep(1200);
            monitor.println("<<<<< Finished to Handler (test) null");

            String expected = "onBlock() blockInfo = qua = " + DebugUtils.getVersionInfo();
            long deadline = System.currentTimeMillis() + 10000;
            boolean reported = false;
            while (!reported && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                reported = ShadowLog.getLogsForTag(DebugUtils.TAG).stream()
                        .anyMatch(l -> l.msg.startsWith(expected));
            }
            assertTrue(reported);

            // DoKit's floating icon shows as first saved (on); the panel's switch hides it and
            // saves that for the next start.
            assertTrue(DoraemonKit.isShow());
            TextView version = new TextView(activity);
            DebugUtils.initDebugDialog(activity, version);
            version.performClick();
            Button doKit = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Dokit: ");
            assertEquals("Dokit: 悬浮窗已开启", doKit.getText().toString());
            doKit.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(DoraemonKit.isShow());
            assertEquals("Dokit: 悬浮窗已关闭", doKit.getText().toString());
            assertFalse(PreferenceHelper.getInstance().getBoolean(app, DebugUtils.PREFS_FILE,
                    DebugUtils.PREFS_KEY_SHOW_DOKIT, true));
        } finally {
            BlockCanary.get().stop();
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
