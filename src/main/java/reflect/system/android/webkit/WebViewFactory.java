package reflect.system.android.webkit;

import reflect.system.RefStaticMethod;

/**
 * The hidden android.webkit.WebViewFactory: the binder interface of the WebView update service.
 */
public class WebViewFactory {
    /** getUpdateService(): the IWebViewUpdateService, or null when the service is not there. */
    public static final RefStaticMethod<Object> getUpdateService =
            RefStaticMethod.of("android.webkit.WebViewFactory", "getUpdateService");
}
