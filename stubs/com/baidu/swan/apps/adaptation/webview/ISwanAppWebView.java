// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a page's web view.
package com.baidu.swan.apps.adaptation.webview;

import android.view.View;

public interface ISwanAppWebView {
    int getWebViewScrollY();

    View getCurrentWebView();
}
