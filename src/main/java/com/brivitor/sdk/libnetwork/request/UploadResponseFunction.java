/*
 * RxJava Function bound to one UploadRequest.Builder and a target Type, both final and fixed at
 * construction. parse turns a raw String reply into a Response2, the same String-to-Response2
 * shape as GetRequest.Builder.parseResponse.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.response.Response2;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;

public class UploadResponseFunction implements Function {

    public final UploadRequest.Builder builder;
    public final Type responseType;

    public UploadResponseFunction(UploadRequest.Builder builder, Type responseType) {
        this.builder = builder;
        this.responseType = responseType;
    }

    public Response2 parse(String s) throws Exception {
        return (Response2) A.L(-14631, this, s);
    }

    @Override
    public Object apply(Object o) throws Exception {
        return A.L(-14626, this, o);
    }
}
