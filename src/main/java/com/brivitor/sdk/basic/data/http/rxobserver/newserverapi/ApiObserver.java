/*
 * Routes each BaseResponse of an Rx stream to one of two hooks, onSuccess or onFault. Stream
 * errors are logged under the request name, which serves only that log.
 */
package com.brivitor.sdk.basic.data.http.rxobserver.newserverapi;

import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libnetwork.bean.BaseResponse;
import com.google.gson.Gson;

import io.reactivex.observers.DisposableObserver;

/**
 * Takes the SDK server's answer: on success its data (as dataClass, when given) goes to
 * onSuccess; a failed answer or request goes to onFault with its message.
 */
public abstract class ApiObserver extends DisposableObserver<BaseResponse> {

    private final String mRequestName;
    private final Class<?> mDataClass;

    public ApiObserver(String requestName) {
        this(requestName, null);
    }

    public ApiObserver(String requestName, Class<?> dataClass) {
        mRequestName = requestName;
        mDataClass = dataClass;
    }

    public abstract void onFault(String message);

    public abstract void onSuccess(Object data);

    @Override
    public void onNext(BaseResponse response) {
        // A null answer reports "no response"; a failed answer passes on the server's message.
        if (response == null || !response.isSuccess()) {
            onFault(response == null ? "no response" : response.message);
            return;
        }
        Object data = response.data;
        // With no dataClass, or no data, the raw data goes on unchanged; otherwise Gson rebuilds
        // it as dataClass.
        if (mDataClass != null && response.data != null) {
            data = new Gson().fromJson(response.data, mDataClass);
        }
        onSuccess(data);
    }

    @Override
    public void onError(Throwable e) {
        Rlog.e("ApiObserver", mRequestName + ": " + e);
        // The message can be null, e.g. for an exception created without one.
        onFault(e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
