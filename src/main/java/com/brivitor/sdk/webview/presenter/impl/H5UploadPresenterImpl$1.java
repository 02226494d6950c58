/*
 * ApiObserver subclass tied to one upload request. It passes the request name to ApiObserver and
 * keeps the presenter, the H5UploadResBean and the resource name in final fields, so its callbacks
 * can still reach them after the upload call has returned.
 */
package com.brivitor.sdk.webview.presenter.impl;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.basic.bean.H5UploadResBean;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ApiObserver;
import com.brivitor.sdk.libnetwork.bean.BaseResponse;

public class H5UploadPresenterImpl$1 extends ApiObserver {
    public final H5UploadPresenterImpl presenter;
    public final H5UploadResBean bean;
    public final String resName;

    public H5UploadPresenterImpl$1(H5UploadPresenterImpl presenter, String requestName, H5UploadResBean bean, String resName) {
        super(requestName);
        this.presenter = presenter;
        this.bean = bean;
        this.resName = resName;
    }

    @Override
    public void onFault(String message) {
        A.V(-13862, this, message);
    }

    @Override
    public void onNext(BaseResponse data) {
        A.V(-13861, this, data);
    }

    @Override
    public void onSuccess(Object data) {
        A.V(-13863, this, data);
    }

    /**
     * Overload, not an override of onSuccess(Object): Java picks it only when the argument's
     * static type is String.
     */
    public void onSuccess(String data) {
        A.V(-13858, this, data);
    }
}
