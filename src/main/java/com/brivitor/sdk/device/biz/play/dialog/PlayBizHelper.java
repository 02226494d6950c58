/*
 * Business model for RebootPresenter, with nine static getters for business components and one
 * method that starts a dialog-backed request. Each getter passes the helper to A.L and casts the
 * result to BaseBizComponent, so a result of any other type throws ClassCastException at the call.
 * RebootPresenter creates this model and calls showDialog when the user confirms the reboot.
 */
package com.brivitor.sdk.device.biz.play.dialog;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizComponent;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseBizModel;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

public class PlayBizHelper extends BaseBizModel<RebootPresenter> {
    public static BaseBizComponent getPowerBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15231, null, helper);
    }

    public static BaseBizComponent getStopBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15226, null, helper);
    }

    public static BaseBizComponent getRecordBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15225, null, helper);
    }

    public static BaseBizComponent getSessionBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15228, null, helper);
    }

    public static BaseBizComponent getUpdateBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15227, null, helper);
    }

    public static BaseBizComponent getRebootBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15222, null, helper);
    }

    public static BaseBizComponent getResetBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15221, null, helper);
    }

    public static BaseBizComponent getDeviceBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15224, null, helper);
    }

    public static BaseBizComponent getSwitchLineBiz(PlayBizHelper helper) {
        return (BaseBizComponent) A.L(-15223, null, helper);
    }

    /**
     * RebootPresenter passes its reboot dialog here, with the pad code, session id and user id
     * from the host fragment's data holder.
     */
    public void showDialog(final BaseDialog dialog, final String padCode, final String sessionId, final int userId) {
        A.V(-15218, this, dialog, padCode, sessionId, userId);
    }
}
