// Stand-in for the mini-app runtime's web kernel (com.baidu.webkit.sdk, not served): the system
// WebView under the kernel's name.
package com.baidu.webkit.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
