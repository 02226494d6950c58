/*
 * RxJava Function bound at construction to one UploadRequest.Builder. Its handleError has the same
 * Throwable-to-String shape as GetRequest.Builder.handleError, and apply works on untyped Object
 * values.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;

import io.reactivex.functions.Function;

public class UploadErrorFunction implements Function {
    public final UploadRequest.Builder builder;

    public UploadErrorFunction(UploadRequest.Builder builder) {
        this.builder = builder;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return A.L(-14625, this, o);
    }

    public String handleError(Throwable e) throws Exception {
        return (String) A.L(-14628, this, e);
    }
}
