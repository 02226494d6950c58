/*
 * A DialogObserver bound to a dialog and a PlayBizHelper; each of its three result callbacks
 * passes this observer and the JSON or error it receives to A.V.
 */
package com.brivitor.sdk.device.biz.play.dialog;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.data.http.rxobserver.DialogObserver;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

import org.json.JSONObject;

public class PlayBizHelper$1 extends DialogObserver {
    /**
     * Fixed at construction, giving the callbacks access to the helper.
     */
    public final PlayBizHelper helper;

    public PlayBizHelper$1(PlayBizHelper helper, BaseDialog dialog) {
        super(dialog);
        this.helper = helper;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        A.V(-15229, this, jsonObject);
    }

    @Override
    public void onError(ErrorBean errorBean) {
        A.V(-15230, this, errorBean);
    }

    @Override
    public void onFailed(JSONObject jsonObject) {
        A.V(-15232, this, jsonObject);
    }
}
