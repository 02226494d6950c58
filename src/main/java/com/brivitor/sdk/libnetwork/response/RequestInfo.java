/*
 * Describes one request as carried in a Response2: its url and its header, parameter and cookie
 * maps. Each map starts empty with initial capacity 0, and all fields are public, so they can be
 * read or replaced without the setters.
 */
package com.brivitor.sdk.libnetwork.response;

import com.baidu.protect.sdk.A;

import java.util.HashMap;
import java.util.Map;

public class RequestInfo {

    public String url;
    public Map<String, String> headers = new HashMap<>(0);
    public Map<String, String> params = new HashMap<>(0);
    public Map<String, String> cookies = new HashMap<>(0);

    public void setHeaders(Map<String, String> headers) {
        A.V(-14623, this, headers);
    }

    public void setParams(Map<String, String> params) {
        A.V(-14618, this, params);
    }

    public void setCookies(Map<String, String> cookies) {
        A.V(-14617, this, cookies);
    }

    public String getUrl() {
        return (String) A.L(-14620, this, null);
    }

    public void setUrl(String url) {
        A.V(-14619, this, url);
    }
}
