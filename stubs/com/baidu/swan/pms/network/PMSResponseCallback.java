// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): the handling of a
// package server's answer {"errno", "errmsg", "data"}: a non-zero errno or a broken answer is a
// fetch error; otherwise the record in data is parsed, checked and handed on.
package com.baidu.swan.pms.network;

import com.baidu.swan.pms.callback.PMSCallback;
import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.pms.network.reuqest.PMSRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PMSResponseCallback<T> {

    public static final int ERROR_NETWORK = 2101;
    public static final int ERROR_PARSE = 2102;
    public static final int ERROR_INVALID = 2103;

    protected final PMSCallback mCallback;
    protected final PMSRequest mRequest;

    public PMSResponseCallback(PMSCallback callback, PMSRequest request) {
        mCallback = callback;
        mRequest = request;
    }

    public abstract boolean checkResponseValid(T response);

    public abstract PMSError onResponseParseSuccess(T response);

    public abstract T parseResponseData(JSONObject json);

    public abstract String getInterfaceType();

    public void onSuccess(String body) {
        T response;
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno", -1);
            if (errno != 0) {
                mCallback.onFetchError(new PMSError(errno, json.optString("errmsg")));
                return;
            }
            response = parseResponseData(json.optJSONObject("data"));
        } catch (JSONException e) {
            mCallback.onFetchError(new PMSError(ERROR_PARSE, getInterfaceType() + ": " + e.getMessage()));
            return;
        }
        if (!checkResponseValid(response)) {
            mCallback.onFetchError(new PMSError(ERROR_INVALID, getInterfaceType() + ": invalid package record"));
            return;
        }
        PMSError error = onResponseParseSuccess(response);
        if (error != null) {
            mCallback.onFetchError(error);
        }
    }

    public void onFail(Exception e) {
        mCallback.onFetchError(new PMSError(ERROR_NETWORK, getInterfaceType() + ": " + e.getMessage()));
    }
}
