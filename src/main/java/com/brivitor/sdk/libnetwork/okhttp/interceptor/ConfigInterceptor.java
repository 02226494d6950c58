/*
 * OkHttp interceptor that keeps the listener passed at construction. intercept returns the
 * Response that A.L produces from this instance and the chain.
 */
package com.brivitor.sdk.libnetwork.okhttp.interceptor;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ConfigInterceptor implements Interceptor {
    /**
     * This ProgressListener comes from the download.listener package, not the interface in the
     * progress package.
     */
    public ProgressListener config;

    public ConfigInterceptor(ProgressListener config) {
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return (Response) A.L(-14711, this, chain);
    }
}
