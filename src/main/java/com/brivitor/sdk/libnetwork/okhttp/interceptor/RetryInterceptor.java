/*
 * Interceptor whose intercept method and four private helpers each pass this and their arguments
 * to A and return the result. The helpers take a failed response, an IOException, a one-shot flag
 * and a follow-up request or URL.
 */
package com.brivitor.sdk.libnetwork.okhttp.interceptor;

import com.baidu.protect.sdk.A;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义拦截器，处理请求失败后的重试机制
 */
public final class RetryInterceptor implements Interceptor {
    /**
     * 拦截请求，处理失败后的重试
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
       // OkHttp uses the returned Response as this interceptor's result for the call; a value from
       // A.L that is not a Response fails the cast with ClassCastException.
       return (Response) A.L(-14670, this, chain);
    }

    /**
     * 处理请求失败后的重定向
     * @param userResponse 失败的响应
     * @return 重定向的请求
     * @throws IOException IO异常
     */
    private Request followUpRequest(Response userResponse) throws IOException {
        return (Request) A.L(-14706, this, userResponse);
    }

    /**
     * 判断是否需要重试
     */
    private boolean shouldRetry(IOException e, boolean requestIsOneShot) {
        return A.Z(-14705, this, e, requestIsOneShot);
    }

    private boolean shouldRetryRequest(IOException e, boolean requestIsOneShot, Request followUp) {
        return  A.Z(-14708, this, e, requestIsOneShot, followUp);
    }

    private boolean isSameConnection(Response response, HttpUrl followUp) {
        return A.Z(-14707, this, response, followUp);
    }
}
