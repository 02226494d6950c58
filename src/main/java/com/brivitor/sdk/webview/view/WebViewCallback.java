package com.brivitor.sdk.webview.view;

/**
 * A screen that hosts the SDK's H5 pages (WebRfFragment).
 */
public interface WebViewCallback {
}
