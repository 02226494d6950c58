/*
 * Builds and shows the dialogs of the account exception flow and keeps a per-package reported flag
 * in AppConfigMgr. showAccountRestoreExceptionDialog opens the first prompt, whose OK button leads
 * to showAccountRestoreExceptionConfirmDialog. Confirming there sends the report and, if it
 * succeeds, sets the flag for the game's package. buildAccountExceptionResponseDialog later reads
 * that flag together with the device's GameAccountConfigInfo to decide whether a response dialog
 * is due, clearing the flag as it does.
 */
package com.baidu.gamebox.module.account;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.base.AppConfigMgr;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ThreadUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameAccountConfigInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.baidu.gamebox.module.remote.AutoBoxManager;
import com.baidu.gamebox.repoter.RealTimeRepoter;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

public class AccountDialogBuilder {
    public static final String TAG = "GameDialogBuilder";

    /**
     * 创建响应账号异常的弹窗
     */
    public static GBCommonDialog buildAccountExceptionResponseDialog(final Activity activity, DeviceInfo deviceInfo,
                                                                     GameInfo gameInfo) {
        GameAccountConfigInfo accountConfigInfo = deviceInfo.getGameAccountConfigInfo();
        // The flag is set only after a successful report from the confirm dialog. With no earlier
        // report there is nothing to answer, so null is returned.
        boolean hasReported = AppConfigMgr.isAccountExceptionReported(activity, gameInfo.getPkgName());
        LogHelper.d(TAG, "tryAccountExceptionResponseDialog() hasReported = %b, accountConfigInfo = %s", hasReported, accountConfigInfo);
        if (!hasReported) {
            return null;
        }
        if (accountConfigInfo == null) {
            LogHelper.e(TAG, "tryAccountExceptionResponseDialog() no response available!");
            return null;
        }
        // This is checked before the flag is cleared, so a finishing activity does not use up a
        // pending response.
        if (activity.isFinishing()) {
            return null;
        }
        // An accountExceptionMethod of -1 or lower leaves the flag set for a later call, 0 clears
        // it without a dialog, and 1 or more clears it and returns the dialog built below. Once
        // the flag is cleared, later calls return null until a new report succeeds.
        if (accountConfigInfo.accountExceptionMethod > -1) {
            AppConfigMgr.setAccountExceptionReported(activity, gameInfo.getPkgName(), false);
        }
        if (accountConfigInfo.accountExceptionMethod > 0) {
            GBCommonDialog dialog = new GBCommonDialog(activity);
            dialog.setTitle(R.string.gb_account_exception_response_dialog_title);
            if (TextUtils.isEmpty(accountConfigInfo.accountExceptionMsg)) {
                dialog.setMessage(R.string.gb_account_exception_response_dialog_default_msg);
            } else {
                // A non-empty configured message is rendered as HTML; an empty or null one falls
                // back to the default string.
                dialog.setMessage(Html.fromHtml(accountConfigInfo.accountExceptionMsg));
            }
            // Only an OK button with no listener is offered. The dialog is returned without being
            // shown.
            dialog.setCancelBtnVisible(false);
            dialog.setOkBtn(R.string.gb_account_exception_response_dialog_ok, null);
            return dialog;
        }
        return null;
    }

    /**
     * 显示账号异常的确认弹窗
     */
    public static void showAccountRestoreExceptionConfirmDialog(final Activity activity,
                                                                final GameInfo gameInfo,
                                                                final DeviceInfo deviceInfo,
                                                                final AppSettingInfo appSettingInfo) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_account_exception_confirm_dialog_title);
        // Neither back nor an outside tap closes this dialog, so the user must pick OK or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(R.string.gb_account_exception_confirm_dialog_msg);
        dialog.setOkBtn(R.string.gb_account_exception_confirm_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                    @Override
                    public void run() {
                        // The report is sent inside a queued DxOptThreadPool task, and the toast
                        // with its result is posted back through ThreadUtils.runUI.
                        boolean isReportOk = RealTimeRepoter.getInstance(activity).reportAccountException(gameInfo, deviceInfo, "帐号异常");
                        if (isReportOk) {
                            // Only a successful report sets the flag and sends the game action;
                            // the flag is what later lets buildAccountExceptionResponseDialog
                            // return a dialog.
                            AppConfigMgr.setAccountExceptionReported(activity, gameInfo.getPkgName(), true);
                            AutoBoxManager.sendGameAction(gameInfo, appSettingInfo, "account_exception");
                        }
                        ThreadUtils.runUI(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast(activity, isReportOk ?
                                        R.string.gb_account_exception_report_ok : R.string.gb_account_exception_report_fail, Toast.LENGTH_LONG);
                            }
                        });
                    }
                });
                // The click event is reported right away, without waiting for the queued task's
                // result.
                GameRepoter.reportWithPackage(activity, "gaecdco", gameInfo.getPkgName());
            }
        });
        dialog.setCancelBtn(R.string.gb_account_exception_confirm_dialog_cancel, null);
        dialog.show();
        GameRepoter.reportWithPackage(activity, "gaecds", gameInfo.getPkgName());
    }

    /**
     * 显示首次账号异常对话框
     */
    public static void showAccountRestoreExceptionDialog(final Activity activity, final GameInfo gameInfo,
                                                         final DeviceInfo deviceInfo,
                                                         final AppSettingInfo appSettingInfo) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_account_exception_dialog_title);
        dialog.setCanceledOnTouchOutside(false);
        // Unlike the confirm dialog, this first prompt can be closed with back, though not by
        // tapping outside.
        dialog.setCancelable(true);
        dialog.setMessage(R.string.gb_account_exception_dialog_msg);
        dialog.setOkBtn(R.string.gb_account_exception_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK sends no report itself. It only opens the second, confirming dialog, where
                // the report is sent.
                showAccountRestoreExceptionConfirmDialog(activity, gameInfo, deviceInfo, appSettingInfo);
            }
        });
        dialog.setCancelBtn(R.string.gb_account_exception_dialog_cancel, null);
        dialog.show();
        GameRepoter.reportWithPackage(activity, "gaeds", gameInfo.getPkgName());
    }
}
