/*
 * Fragment hosting the SDK's H5 page. Setup values are read back from its arguments Bundle. Native
 * events reach the page by loading "javascript:" URLs into the base class's WebView. Titles reach
 * the host screen only when the changeTitle argument is true. The object for the page's calls into
 * Java is the hosting activity.
 */
package com.brivitor.sdk.webview.view.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitor.sdk.R;
import com.brivitor.sdk.webview.activity.WebActivity;
import com.brivitor.sdk.webview.fragment.WebFragment;
import com.brivitor.sdk.webview.presenter.H5UploadPresenter;
import com.brivitor.sdk.webview.presenter.impl.H5UploadPresenterImpl;

import org.json.JSONObject;

/**
 * The SDK's H5 page in WebActivity: its address and whether the page's title becomes the screen's
 * come with newInstance; the page is told of picked photos, of the resources' set-up and of focus
 * through its JavaScript functions.
 */
public class WebRfFragment extends WebFragment<H5UploadPresenter> {

    private static final String URL = "url";
    private static final String CHANGE_TITLE = "changeTitle";

    /**
     * Bound to the main looper, so work posted through jsHandler runs on the UI thread.
     */
    private final Handler mJsHandler = new Handler(Looper.getMainLooper());

    public static WebRfFragment newInstance(String url, boolean changeTitle) {
        WebRfFragment fragment = new WebRfFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putBoolean(CHANGE_TITLE, changeTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public H5UploadPresenter initPresenter() {
        return new H5UploadPresenterImpl();
    }

    /**
     * Does nothing while getWebView() is null, so events sent before the view exists or after it
     * is gone are dropped.
     */
    private void callJs(String js) {
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }

    public void requestPickImagePath(String path) {
        // JSONObject.quote turns the path into a valid JS string literal with quotes and
        // backslashes escaped; a null path becomes String.valueOf's "null" and is passed as that
        // text.
        callJs("pickImageResult(" + JSONObject.quote(String.valueOf(path)) + ")");
    }

    public void sendInitStart() {
        callJs("initStart()");
    }

    public void sendInitEnd() {
        callJs("initEnd()");
    }

    public void sendInitFault() {
        callJs("initFault()");
    }

    public void windowFocusChanged(boolean hasFocus) {
        // The boolean is written as the literal true or false, giving for example
        // windowFocusChanged(false).
        callJs("windowFocusChanged(" + hasFocus + ")");
    }

    @Override
    public void setTitle(String title) {
        // Titles are forwarded only when newInstance was given changeTitle = true and the host is
        // a WebActivity; otherwise they are ignored.
        if (getChangeTitle() && getActivity() instanceof WebActivity) {
            ((WebActivity) getActivity()).setupTitle(title);
        }
    }

    @Override
    public String consultUrl() {
        // Null when the fragment was made without arguments, that is, not through newInstance.
        return getArguments() == null ? null : getArguments().getString(URL);
    }

    @Override
    public boolean getChangeTitle() {
        return getArguments() != null && getArguments().getBoolean(CHANGE_TITLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.basic_fragment_web;
    }

    @Override
    public WebViewClient initWebViewClient() {
        return new WebViewClient();
    }

    @Override
    public Object getJsObject() {
        // The hosting activity, or null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void initLoadingView() {
    }

    @Override
    public Handler jsHandler() {
        return mJsHandler;
    }
}
