/*
 * Drives the settings screen, with rows for the account center, this app's page in system
 * settings, the about page, a logout button and a message-push toggle. onCreate binds the views
 * and seeds the toggle from MessageBoxManager.isPushEnabled, and onStart shows the logout button
 * only while logged in. Clicks are dispatched in onClick by view identity. Toggle clicks are
 * debounced: each one flips the checkbox at once and reschedules mPushStateUpdateAction one second
 * later, so only the last state reaches MessageBoxManager.
 */
package com.baidu.yunapp.wk.module.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import lib.core.ui.titlebar.listener.BackStackListener;
import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.app.activity.AboutActivity;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.msgbox.MessageBoxManager;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.ui.view.CustomCheckbox;
import com.baidu.yunapp.wk.utils.ThreadUtils;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.CommonDialog;
import com.daldato.optimizer.ui.DxTitleBar;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener, BackStackListener {
    public DxTitleBar mTitleBar;

    public View mAccountBtn;
    public View mAboutBtn;
    public View mPermissionBtn;
    public Button mLogoutBtn;
    public View mMsgPushSwitch;
    public CustomCheckbox mMsgPushSwitchBtn;
    /**
     * Desired push state, written by onMsgPushSwitchClicked and read by mPushStateUpdateAction
     * when it finally runs.
     */
    public boolean mNextCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(R.string.myitem_settings);
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleGravity(Gravity.CENTER);
        mTitleBar.setBackIcon(R.drawable.ic_back);

        mAccountBtn = findViewById(R.id.account_management);
        mPermissionBtn = findViewById(R.id.permission_management);
        mAboutBtn = findViewById(R.id.about_us);
        mLogoutBtn = (Button)findViewById(R.id.logout_btn);

        mMsgPushSwitch = findViewById(R.id.msg_push_switch);
        mMsgPushSwitchBtn = (CustomCheckbox)findViewById(R.id.msg_push_switch_btn);

        mAccountBtn.setOnClickListener(this);
        mPermissionBtn.setOnClickListener(this);
        mAboutBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);

        mMsgPushSwitchBtn.setChecked(MessageBoxManager.isPushEnabled());
        mMsgPushSwitchBtn.setOnClickListener(this);
    }

    /**
     * Login is rechecked every time the screen becomes visible, so returning from login or the
     * account center updates the logout button.
     */
    @Override
    public void onStart() {
        super.onStart();

        boolean isLogin = BDPassportPubApi.getInstance(this).isLogin();
        mLogoutBtn.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }

    /**
     * Does nothing when not logged in; after confirmation it logs out and hides the logout button
     * directly, because onStart will not run again while this screen stays visible.
     */
    private void logout() {
        final BDPassportPubApi accountApi = BDPassportPubApi.getInstance(this);
        if (accountApi.isLogin()) {
            CommonDialog confirmDlg = new CommonDialog(this);
            confirmDlg.setTitle(R.string.myitem_logout_dialog_title);
            confirmDlg.setMessage(R.string.myitem_logout_dialog_msg);
            confirmDlg.setOkBtn(R.string.dx_common_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountApi.logout();
                    MtjStatsHelper.reportEvent("account_quit");
                    if (mLogoutBtn != null) {
                        mLogoutBtn.setVisibility(View.GONE);
                    }
                }
            });
            confirmDlg.setCancelBtn(R.string.dx_common_cancel, null);
            confirmDlg.show();
        }
    }

    /**
     * Any Throwable from building or starting the intent is swallowed, so a device without this
     * settings page leaves the user on this screen.
     */
    private void launchSystemSettings() {
        // Android 系统设置中对应本应⽤的信息界⾯。
        try {
            Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(appSettingIntent);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * A logged-out user is sent to login first, and only a successful login opens the account
     * center. A failure shows a login-prompt toast through ThreadUtils.ensureOnMain, so it works
     * whatever thread the callback arrives on.
     */
    private void launchAccountCenter() {
        final BDPassportPubApi bdPassportPubApi = BDPassportPubApi.getInstance(this);
        if (!bdPassportPubApi.isLogin()) {
            bdPassportPubApi.login(this, "pass_center", new WebAuthListener() {
                @Override
                public void onFailure(WebAuthResult result) {
                    ThreadUtils.ensureOnMain(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(SettingsActivity.this, "请先登录您的帐号", Toast.LENGTH_LONG);
                        }
                    });
                }

                @Override
                public void onSuccess(WebAuthResult result) {
                    bdPassportPubApi.launchAccountCenter(SettingsActivity.this);
                }
            });
        } else {
            bdPassportPubApi.launchAccountCenter(this);
        }
    }

    /**
     * Sets the checkbox to the opposite of the state passed in and restarts the one-second timer.
     * For example, two quick clicks starting from checked: the first reads true and sets
     * mNextCheck false, the second reads false and sets it true, removeCallbacks drops the first
     * pending run, and only register executes.
     */
    private void onMsgPushSwitchClicked(boolean isChecked) {
        mNextCheck = !isChecked;
        mMsgPushSwitchBtn.setChecked(mNextCheck);

        AppContextProvider.removeCallbacks(mPushStateUpdateAction);
        AppContextProvider.postDelayed(mPushStateUpdateAction, 1000);
    }

    /**
     * mNextCheck is read when the runnable fires, not when it is posted, so the latest click
     * always wins.
     */
    public Runnable mPushStateUpdateAction = new Runnable() {
        @Override
        public void run() {
            if (mNextCheck) {
                MessageBoxManager.register();
            } else {
                MessageBoxManager.unregister();
            }
        }
    };
    
    @Override
    public void onClick(View v) {
        if (mAccountBtn == v) {
            launchAccountCenter();
        } else if (mPermissionBtn == v) {
            launchSystemSettings();
        } else if (mAboutBtn == v) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (mLogoutBtn == v) {
            logout();
        } else if (mMsgPushSwitchBtn == v) {
            onMsgPushSwitchClicked(mMsgPushSwitchBtn.isChecked());
        }
    }
}
