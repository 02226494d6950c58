package com.brivitor.sdk.base.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK server's answers: {"resultCode": 0 on success, "resultInfo": text, ...}.
 */
public final class ResponseHelper {

    public static final int RESULT_OK = 0;

    private ResponseHelper() {
    }

    /**
     * @return whether the answer is a success; a failure is logged with its code and text
     */
    public static Boolean handleResponse(Context context, JSONObject response) {
        if (response == null) {
            LogHelper.printError("no response");
            return false;
        }
        int code = response.optInt("resultCode", -1);
        if (code == RESULT_OK) {
            return true;
        }
        LogHelper.printError("response " + code + ": " + response.optString("resultInfo"));
        return false;
    }
}
