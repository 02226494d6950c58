/*
 * Drives the reboot confirmation on the play screen. It builds a PlayBizHelper as its business
 * model, shows a confirm dialog, and on OK hands the pad details to the helper. The host fragment
 * is cast to SwPlayFragment throughout, so this component works only when hosted there. The toast
 * methods show a JSON response's resultInfo.
 */
package com.brivitor.sdk.device.biz.play.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.fragment.BaseMvpFragment2;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizComponent;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.base.utils.LogHelper;
import com.brivitor.sdk.base.utils.ResponseHelper;
import com.brivitor.sdk.basic.dialog.NewCommonDialog;
import com.brivitor.sdk.basic.helper.statistics.StatisticsReporter;
import com.brivitor.sdk.device.view.impl.SwPlayFragment;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RebootPresenter extends BaseBizComponent {

    public NewCommonDialog rebootDialog;

    @Override
    public BaseBizModel createBizModel() {
        return createHelper();
    }

    @Override
    public void onViewCreated(@NonNull LayoutInflater inflater, View containerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(inflater, containerView, savedInstanceState);
    }

    public PlayBizHelper createHelper() {
        return new PlayBizHelper();
    }


    public void showRebootDialog() {
        // No reboot prompt appears while the switch-line dialog is open.
        if (((SwPlayFragment) hostFragment).isSwitchLineDialogShowing()) {
            return;
        }
        // Created on first use and reused after that.
        if (rebootDialog == null) {
            rebootDialog = new NewCommonDialog();
        }
        // The OK listener is set on every call, before the visibility check.
        rebootDialog.setOkClickeListener(this::doReboot);
        // Skipped when the dialog is already visible or the host is not added, so the dialog is
        // never shown twice or attached to a detached fragment.
        if (!rebootDialog.isVisible() && ((SwPlayFragment) hostFragment).isAdded()) {
            ((SwPlayFragment) hostFragment).openDialog((BaseMvpFragment2) hostFragment, rebootDialog,
                    rebootDialog.getArgumentsBundle("重启云手机",
                            ((SwPlayFragment) hostFragment).getResources().getString(R.string.device_will_reboot_pad),
                            "重启云手机", "取消"));
        }
    }

    private void doReboot() {
        // Logs a reboot statistic. It relies on bizModel being the PlayBizHelper that
        // createBizModel returns.
        StatisticsReporter.onEvent("reboot", null);
        ((PlayBizHelper) bizModel).showDialog(rebootDialog, ((SwPlayFragment) hostFragment).dataHolder().mPadCode,
                ((SwPlayFragment) hostFragment).dataHolder().sessionId, ((SwPlayFragment) hostFragment).dataHolder().userId);
    }


    public void showToast(final String message) {
        ToastHelper.show(message);
    }

    /**
     * 显示结果提示框
     *
     * @param content 提示内容
     */
    public void showResultToast(JSONObject content) {
        // A missing resultInfo throws JSONException, which is logged, and no toast is shown.
        try {
            ToastHelper.show(content.getString("resultInfo"));
        } catch (JSONException e) {
            LogHelper.printError(e.getMessage());
        }
    }

    /**
     * 显示错误提示信息
     *
     * @param content 错误信息
     */
    public void showErrorToast(JSONObject content) {
        // The response goes first to ResponseHelper with this component's context. Its Boolean
        // result is discarded, and the toast follows either way.
        ResponseHelper.handleResponse(mContext, content).booleanValue();
        try {
            ToastHelper.show(content.getString("resultInfo"));
        } catch (JSONException e) {
            LogHelper.printError(e.getMessage());
        }
    }
}
