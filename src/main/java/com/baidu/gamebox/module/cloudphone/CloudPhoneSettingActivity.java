/*
 * A settings screen with two rows, reboot and wipe data, each guarded by one shared confirmation
 * dialog. Tapping a row records a stat event under module "phone" through both StatsHelper and
 * StatReporter, then opens the dialog with request code 2000 or 9527. Confirming records a
 * matching "ok" event, sets that code as the activity result and finishes, so the caller learns
 * the choice from the result code alone. Cancel leaves the screen open.
 */
package com.baidu.gamebox.module.cloudphone;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.daldato.optimizer.base.BaseActivity;
import com.baidu.gamebox.repoter.StatReporter;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.OnBackClickListener;
import com.daldato.optimizer.helper.StatsHelper;
import com.daldato.optimizer.ui.DxDialog;
import com.daldato.optimizer.ui.DxTitleBar;

public class CloudPhoneSettingActivity extends BaseActivity implements
        View.OnClickListener, OnBackClickListener {

    /**
     * Stat keys are paired: the tap key is reported when a row is pressed, and the key ending in
     * "o" only once the dialog is confirmed.
     */
    private static final String STAT_MODULE = "phone";
    private static final String STAT_TUBIAO_REBOOT = "pr";
    private static final String STAT_TUBIAO_REBOOT_OK = "pro";
    private static final String STAT_TUBIAO_FORMAT = "pwd";
    private static final String STAT_TUBIAO_FORMAT_OK = "pwdo";
    private LinearLayout rebootItem;
    private LinearLayout wipeDataItem;
    private DxTitleBar titleBar;
    /**
     * Created on first use and then reused for both actions, so it is refilled each time it is
     * shown.
     */
    private DxDialog remindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudphone_setting);
        rebootItem = (LinearLayout) findViewById(R.id.setting_reboot);
        wipeDataItem = (LinearLayout) findViewById(R.id.setting_wiptedata);
        rebootItem.setOnClickListener(this);
        wipeDataItem.setOnClickListener(this);
        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.cloud_phone_manager);
        titleBar.setOnBackClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The views are compared by identity, because only the two row layouts were given this
        // listener.
        if (rebootItem == v) {
            StatsHelper.report(STAT_MODULE, STAT_TUBIAO_REBOOT, 1);
            StatReporter.getInstance(this).report(STAT_MODULE, STAT_TUBIAO_REBOOT);
            showRemindDialog(2000);
        } else if (wipeDataItem == v) {
            StatsHelper.report(STAT_MODULE, STAT_TUBIAO_FORMAT, 1);
            StatReporter.getInstance(this).report(STAT_MODULE, STAT_TUBIAO_FORMAT);
            showRemindDialog(9527);
        }
    }

    // requestCode 2000 reboots the phone, any other value wipes its data; it is returned as the result code
    private void showRemindDialog(final int requestCode) {
        if (remindDialog == null) {
            remindDialog = new DxDialog(this);
        }
        // While the dialog is up, further taps do nothing, so a second row tap cannot rewrite the
        // open dialog.
        if (!remindDialog.isShowing()) {
            // Called before refilling because the one instance may still carry the other action's
            // message and buttons.
            remindDialog.reset();
            remindDialog.setMessage(2000 == requestCode ? R.string.cloud_phone_reboot_remind_msg : R.string.cloud_phone_wipe_data_remind_msg);
            remindDialog.setNegativeButton(R.string.common_cancel, null);
            remindDialog.setPositiveButton(2000 == requestCode ? R.string.cloud_phone_reboot_remind_ok : R.string.cloud_phone_wipe_data_remind_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (requestCode == 2000) {
                        StatsHelper.report(STAT_MODULE, STAT_TUBIAO_REBOOT_OK, 1);
                        StatReporter.getInstance(CloudPhoneSettingActivity.this).report(STAT_MODULE, STAT_TUBIAO_REBOOT_OK);
                    } else {
                        StatsHelper.report(STAT_MODULE, STAT_TUBIAO_FORMAT_OK, 1);
                        StatReporter.getInstance(CloudPhoneSettingActivity.this).report(STAT_MODULE, STAT_TUBIAO_FORMAT_OK);
                    }
                    // The request code itself becomes the result code, e.g. 2000 after a reboot
                    // confirmation, rather than a standard OK value.
                    setResult(requestCode);
                    finish();
                }
            });
            // Styling is applied after setPositiveButton so it targets the button just configured.
            remindDialog.getPositiveButton().setBackgroundResource(R.drawable.dx_roundbtn_v9_light_white);
            remindDialog.getPositiveButton().setTextColor(ContextCompat.getColor(this, R.color.common_blue));
            remindDialog.show();
        }
    }

    @Override
    public void onBackClick() {
        // The title bar's back arrow behaves the same as the system back key.
        onBackPressed();
    }
}
