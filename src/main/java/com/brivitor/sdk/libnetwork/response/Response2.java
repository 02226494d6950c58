/*
 * Result of one request as returned by ResponseParser.parse, holding the RequestInfo, the parsed
 * data of type T and any Throwable. In GetRequest a failed call still arrives through onNext as
 * one of these.
 */
package com.brivitor.sdk.libnetwork.response;

import com.baidu.protect.sdk.A;

public class Response2<T> {

    public RequestInfo info;
    public T data;
    public Throwable throwable;

    public void setInfo(RequestInfo info) {
        A.V(-14593, this, info);
    }

    public void setData(T data) {
        A.V(-14596, this, data);
    }

    public RequestInfo getInfo() {
        return (RequestInfo) A.L(-14595, this, null);
    }

    public T getData() {
        return (T) A.L(-14622, this, null);
    }

    public void setThrowable(Throwable throwable) {
        A.V(-14621, this, throwable);
    }

    public Throwable getThrowable() {
        return (Throwable) A.L(-14624, this, null);
    }
}
