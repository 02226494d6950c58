// Stand-in for the mini-app runtime's WebView-kernel download (com.baidu.swan.facade, not served on
// Maven Central). It downloads nothing.
package com.baidu.swan.facade.requred.webview;

public final class SailorSoDownloadConfig {

    private SailorSoDownloadConfig() {
    }

    public static void downloadSoSilent() {
    }
}
