/*
 * Gives subclasses three outcome hooks. onNext parses each body string and routes it, while stream
 * errors and parse failures both go through fail, which toasts and then calls the ErrorBean
 * overload. onComplete does nothing here.
 */
package com.brivitor.sdk.basic.data.http.rxobserver;

import android.text.TextUtils;

import com.brivitor.sdk.base.utils.ResponseHelper;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.observers.DisposableObserver;

/**
 * Takes the SDK server's JSON answer: a success ("resultCode" 0) goes to onSuccess, another answer
 * to onFailed, and a request that got no readable answer to onError; showError, when given, is
 * toasted then.
 */
public abstract class JsonObserver extends DisposableObserver<String> {

    /**
     * -1 marks stream errors from onError(Throwable), and -2 marks a body that is not JSON.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    private final String mShowError;

    public JsonObserver(String showError) {
        mShowError = showError;
    }

    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFailed(JSONObject jsonObject);

    public abstract void onError(ErrorBean errorBean);

    @Override
    public void onNext(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            fail(new ErrorBean(ERROR_PARSE, e.getMessage()));
            return;
        }
        // handleResponse treats a missing resultCode as -1, so {"resultInfo":"x"} is logged and
        // goes to onFailed.
        if (ResponseHelper.handleResponse(SingletonHolder.APPLICATION, json)) {
            onSuccess(json);
        } else {
            onFailed(json);
        }
    }

    @Override
    public void onError(Throwable e) {
        fail(new ErrorBean(ERROR_NETWORK, e.getMessage()));
    }

    @Override
    public void onComplete() {
    }

    private void fail(ErrorBean error) {
        // An empty or null showError skips the toast, but the ErrorBean hook still runs.
        if (!TextUtils.isEmpty(mShowError)) {
            ToastHelper.show(mShowError);
        }
        onError(error);
    }
}
