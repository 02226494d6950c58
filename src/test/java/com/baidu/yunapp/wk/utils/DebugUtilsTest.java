package com.baidu.yunapp.wk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.yunapp.wk.FreshProcess;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.my.SettingsActivity;
import com.baidu.yunapp.wk.pay.NuomiPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    public void theCuidAndPayEnvironmentSetInThePanelAreTheOnesTheAppReads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = new TextView(activity);
        version.setText("About");
        DebugUtils.initDebugDialog(activity, version);
        version.performClick();

        Dialog panel = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        collect(panel.getWindow().getDecorView(), fields);
        String deviceCuid = DeviceUtils.getCUID();
        EditText cuid = fields.stream().filter(f -> f.getText().toString().equals(deviceCuid)).findFirst().get();
        EditText payEnv = fields.get(fields.size() - 1);
        assertEquals(String.valueOf(NuomiPay.ENV_ONLINE), payEnv.getText().toString());
        cuid.setText("debug-cuid");
        payEnv.setText(String.valueOf(NuomiPay.ENV_PREVIEW));
        panel.findViewById(R.id.dx_dialog_ok).performClick();

        assertEquals("debug-cuid", DeviceUtils.getCUID());
        assertEquals(NuomiPay.ENV_PREVIEW, NuomiPay.getEnv());

        // A cleared field goes back to the device's own.
        version.performClick();
        panel = ShadowDialog.getLatestDialog();
        fields.clear();
        collect(panel.getWindow().getDecorView(), fields);
        fields.stream().filter(f -> f.getText().toString().equals("debug-cuid")).findFirst().get().setText("");
        panel.findViewById(R.id.dx_dialog_ok).performClick();
        assertNotEquals("debug-cuid", DeviceUtils.getCUID());
        assertEquals(deviceCuid, DeviceUtils.getCUID());
    }
}
