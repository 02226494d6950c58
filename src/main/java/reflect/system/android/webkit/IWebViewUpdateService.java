package reflect.system.android.webkit;

import reflect.system.RefMethod;

/**
 * The hidden android.webkit.IWebViewUpdateService: which package provides the WebView now.
 */
public class IWebViewUpdateService {
    public static final RefMethod<String> getCurrentWebViewPackageName =
            RefMethod.of("android.webkit.IWebViewUpdateService", "getCurrentWebViewPackageName");
}
