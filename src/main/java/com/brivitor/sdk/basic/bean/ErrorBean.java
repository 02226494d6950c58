package com.brivitor.sdk.basic.bean;

/**
 * A request that failed before the server answered it (network, unreadable answer).
 */
public class ErrorBean {

    public final int errorCode;
    public final String errorMsg;

    public ErrorBean(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
