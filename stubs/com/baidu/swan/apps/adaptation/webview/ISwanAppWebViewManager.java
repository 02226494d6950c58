// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the manager of a
// page's web views.
package com.baidu.swan.apps.adaptation.webview;

public interface ISwanAppWebViewManager {
    ISwanAppWebView getWebView();
}
