package com.brivitor.sdk.webview.safewebviewbridge;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the SDK's H5 pages, made with the name under which the page reaches its
 * Java side and that side's class.
 */
public class InjectedChromeClient extends WebChromeClient {

    public final String propertyName;
    public final Class injectedCls;

    public InjectedChromeClient(String propertyName, Class injectedCls) {
        this.propertyName = propertyName;
        this.injectedCls = injectedCls;
    }
}
