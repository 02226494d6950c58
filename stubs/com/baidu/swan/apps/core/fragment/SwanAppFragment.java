// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): a mini-app page
// shown in a web view. No web content runs here: the page has no web view until its owner gives one.
package com.baidu.swan.apps.core.fragment;

import android.view.View;

import com.baidu.swan.apps.adaptation.webview.ISwanAppWebViewManager;

public class SwanAppFragment extends SwanAppBaseFragment {

    protected ISwanAppWebViewManager mWebViewManager;
    protected View mWebViewContainer;
    protected String mSlaveWebViewId;

    public ISwanAppWebViewManager getCurrentWebViewManager() {
        return mWebViewManager;
    }

    public View getWebViewContainer() {
        return mWebViewContainer;
    }

    public String getSlaveWebViewId() {
        return mSlaveWebViewId;
    }
}
