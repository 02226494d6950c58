/*
 * RxJava Function bound at construction to one PutRequest.Builder. Its handleError has the same
 * Throwable-to-String shape as GetRequest.Builder.handleError, and apply works on untyped Object
 * values.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;

import io.reactivex.functions.Function;

public class PutErrorFunction implements Function {
    public final PutRequest.Builder builder;

    public PutErrorFunction(PutRequest.Builder builder) {
        this.builder = builder;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return A.L(-14645, this, o);
    }

    public String handleError(Throwable e) throws Exception {
        return (String) A.L(-14648, this, e);
    }

}
