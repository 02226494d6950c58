/*
 * JsonObserver subclass bound to one MountRequestPresenter. The constructor hands showError to
 * JsonObserver and keeps the presenter in a final field. onError, onSuccess and onFailed each pass
 * this, with the ErrorBean or JSONObject, to A.V.
 */
package com.brivitor.sdk.device.biz.play.mount;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.data.http.rxobserver.JsonObserver;

import org.json.JSONObject;

public class MountRequestObserver extends JsonObserver {

    public final MountRequestPresenter presenter;

    public MountRequestObserver(MountRequestPresenter presenter, String showError) {
        super(showError);
        this.presenter = presenter;
    }

    @Override
    public void onError(ErrorBean eb) {
        A.V(-15093, this, eb);
    }

    @Override
    public void onSuccess(JSONObject eb) {
        A.V(-15096, this, eb);
    }

    @Override
    public void onFailed(JSONObject eb) {
        A.V(-15095, this, eb);
    }
}
