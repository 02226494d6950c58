/*
 * Shared state for request builders: url and baseUrl, header and parameter maps that start empty,
 * a caching flag that starts true, and the last failure. The self type B lets setTag and setUrl
 * return the concrete subclass builder for chaining.
 */
package com.brivitor.sdk.libnetwork.request;

import com.baidu.protect.sdk.A;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义网络请求基类
 */

public class BaseRequest {

    public static abstract class Builder<B extends BaseRequest.Builder> {

        public String url;
        public String baseUrl;
        public Throwable throwable;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new HashMap<>();
        public boolean cacheEnabled = true;


        public B setTag(String tag) {
            return (B) A.L(-14636, this, tag);
        }


        public B setUrl(String url) {
            return (B) A.L(-14635, this, url);
        }


    }
}
