package com.baidu.yunapp.wk.tp.dh;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The partner page's client: a link to another app (tel:, market:, an app's own scheme) is opened
 * by the system from the page's activity; web links and the page's events go to the delegate.
 */
public class DelegatingWebViewClient extends WebViewClient {

    private final Activity mActivity;
    private final DHWebView mWebView;
    private final WebViewClient mDelegate;

    public DelegatingWebViewClient(Activity activity, DHWebView webView, WebViewClient delegate) {
        mActivity = activity;
        mWebView = webView;
        mDelegate = delegate;
    }

    private static boolean isWeb(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "javascript".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!isWeb(url)) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app takes the link: the page stays.
            }
            return true;
        }
        return mDelegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mDelegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mDelegate.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mDelegate.onReceivedError(view, errorCode, description, failingUrl);
    }
}
