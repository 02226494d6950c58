/*
 * Static entry point that builds a Response2 from a raw reply string, a target Type, the request
 * URL, the header, parameter and cookie maps, and any Throwable. GetRequest passes null cookies,
 * and on failure the string is the Throwable's text.
 */
package com.brivitor.sdk.libnetwork.response;

import com.baidu.protect.sdk.A;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

public class ResponseParser {

    /**
     * Created once and shared by every call.
     */
    public static Gson gson = new Gson();

    public static <T> Response2<T> parse(String url, Map<String, String> headers,
                                         Map<String, String> params, Map<String, String> cookies,
                                         Throwable throwable, String json, Type responseType) {
        return (Response2<T>) A.L(-14614, null, url, headers, params, cookies, throwable, json, responseType);
    }

}
