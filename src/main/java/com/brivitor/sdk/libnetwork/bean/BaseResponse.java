package com.brivitor.sdk.libnetwork.bean;

import com.google.gson.JsonElement;

/**
 * The SDK server's answer: {"code": 0 on success, "message", "data"}.
 */
public class BaseResponse {

    public int code;
    public String message;
    public JsonElement data;

    public boolean isSuccess() {
        return code == 0;
    }
}
