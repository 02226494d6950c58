// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
// It fills no ad: every load reports "no ad" through its listener.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager sManager = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return sManager;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
