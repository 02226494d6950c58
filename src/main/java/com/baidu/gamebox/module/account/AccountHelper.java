/*
 * Drives the choice between restoring the game account through the platform and using the user's
 * own account, shown in a given accountChooseView. showAccountChooseView fills in the texts and
 * wires two buttons, both of which require the agreement checkbox. The platform button calls
 * startAccountRestore and the user button reports false at once; both then start the
 * LoadingManager's account loading on the panel inside that view. startAccountRestore sends the
 * restore request in a pooled task, waits the configured time, and hands the result to
 * OnAccountConfigCallback on the UI thread. dismissAccountChooseView tears the loading down and
 * hides the view.
 */
package com.baidu.gamebox.module.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.GameAccountConfigInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.DeviceRequest;
import com.baidu.gamebox.module.cloudphone.LoadingManager;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.baidu.gamebox.module.host.HostInvoker;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

public class AccountHelper {

    public static final String TAG = "AccountManager";

    /**
     * 启动账号恢复
     */
    public static void startAccountRestore(final Context context,
                                           final LoadingManager loadingManager,
                                           final GameInfo gameInfo,
                                           final DeviceInfo deviceInfo,
                                           final OnAccountConfigCallback callback) {
        // The restored flag is set before the request is even queued, so it marks that a platform
        // restore was started, whatever its result.
        loadingManager.setIsPlatformAccountRestored(true);
        LogHelper.d(TAG, "startAccountRestore()");
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                // The config is read before the request. Its accountRestoreTime is the wait that
                // follows the request, whatever isSuc is.
                GameAccountConfigInfo accountConfigInfo = deviceInfo.getGameAccountConfigInfo();
                final boolean isSuc = DeviceRequest.requestGameAccountRestore(context, deviceInfo, gameInfo.getGid());
                LogHelper.d(TAG, "startAccountRestore() isSuc? %b", isSuc);
                // SystemClock.sleep blocks this pool task for accountRestoreTime milliseconds,
                // e.g. 3000 delays the callback by three seconds after the request returns.
                SystemClock.sleep(accountConfigInfo.accountRestoreTime);
                // The result goes back through AppContextProvider.runOnUiThread. A null callback
                // is allowed, and then the result is dropped.
                AppContextProvider.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAccountConfigResult(isSuc);
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示账号选择界面
     */
    public static void showAccountChooseView(final Activity activity,
                                             final LoadingManager loadingManager,
                                             View accountChooseView,
                                             final GameInfo gameInfo,
                                             final DeviceInfo deviceInfo,
                                             final OnAccountConfigCallback callback) {
        LogHelper.d(TAG, "showAccountChooseView()");
        accountChooseView.setVisibility(View.VISIBLE);
        final FrameLayout accountLoadingPanel = (FrameLayout) accountChooseView.findViewById(R.id.account_loading_panel);

        TextView accountPlatformText = (TextView)accountChooseView.findViewById(R.id.account_platform_text);
        TextView accountUserText = (TextView)accountChooseView.findViewById(R.id.account_user_text);

        // Each label gets a colon and two spaces appended, and the bold spans below cover exactly
        // that prefix. Only the label and colon are bold, and the description stays plain.
        String platformPrefix = activity.getString(R.string.gb_account_btn_platform) + ":  ";
        String userPrefix = activity.getString(R.string.gb_account_btn_user) + ":  ";
        String accountPlatformStr = activity.getString(R.string.gb_account_platform_desc);
        String accountUserStr = activity.getString(R.string.gb_account_user_desc);


        SpannableString accountPlatformSS = new SpannableString(platformPrefix + accountPlatformStr);
        SpannableString accountUserSS = new SpannableString(userPrefix + accountUserStr);
        accountPlatformSS.setSpan(new StyleSpan(Typeface.BOLD), 0,platformPrefix.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        accountUserSS.setSpan(new StyleSpan(Typeface.BOLD), 0,userPrefix.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        accountPlatformText.setText(accountPlatformSS);
        accountUserText.setText(accountUserSS);


        final Button accountPlatformBtn = (Button)accountChooseView.findViewById(R.id.account_platform_btn);
        final Button accountUserBtn = (Button)accountChooseView.findViewById(R.id.account_user_btn);
        final CheckBox acceptContractCb = (CheckBox) accountChooseView.findViewById(R.id.accept_contract_cb);
        // The agreement box starts checked, so both buttons work unless the user unticks it.
        acceptContractCb.setChecked(true);
        final TextView acceptContractText = (TextView) accountChooseView.findViewById(R.id.accept_contract_text);
        SpannableString ss = new SpannableString(activity.getString(R.string.gb_accept_contract));
        // Underlining starts at index 3, leaving the first three characters plain. The string must
        // be at least three characters long, or setSpan throws.
        ss.setSpan(new UnderlineSpan(), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        acceptContractText.setText(ss);
        acceptContractText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text opens the disclaimer page in a browser through
                // HostInvoker.
                HostInvoker.openBrowserWithScheme(activity, "https://resources.example/v1/doc/disclaimer.html");
            }
        });
        accountPlatformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the agreement ticked, a toast is shown and nothing else happens.
                if (!acceptContractCb.isChecked()) {
                    ToastUtils.toast(activity, R.string.gb_accept_contract_toast, Toast.LENGTH_LONG);
                    return;
                }
                // The restore is queued first and the loading panel starts right after, so loading
                // shows while the request and the wait run.
                startAccountRestore(activity, loadingManager, gameInfo, deviceInfo, callback);
                loadingManager.startAccountLoading(accountLoadingPanel);
                GameRepoter.reportWithPackage(activity, "gacrap", gameInfo.getPkgName());
            }
        });
        accountUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!acceptContractCb.isChecked()) {
                    AppContextProvider.showToast(R.string.gb_accept_contract_toast, Toast.LENGTH_LONG);
                    return;
                }
                // The user-account path reports false at once, before loading starts. Callers
                // therefore get false both here and when a platform restore fails.
                if (callback != null) {
                    callback.onAccountConfigResult(false);
                }
                loadingManager.startAccountLoading(accountLoadingPanel);
                GameRepoter.reportWithPackage(activity, "gacrau", gameInfo.getPkgName());
            }
        });
    }

    /**
     * 收起账号选择界面
     */
    public static void dismissAccountChooseView(final Context context, final LoadingManager loadingManager, View accountChooseView) {
        // Loading on the panel is torn down first, and then the whole choice view is taken out of
        // layout with GONE.
        loadingManager.destroyAccountLoading();
        accountChooseView.setVisibility(View.GONE);
    }

    /**
     * Called in this file with true only when the platform restore request succeeded. False means
     * either a failed restore or the user-account choice.
     */
    public interface OnAccountConfigCallback {
        public void onAccountConfigResult(boolean isSuc);

    }
}
