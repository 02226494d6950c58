/*
 * Shows a web page inside the app, taking its URL, title and optional POST body from intent
 * extras. onCreate sets up the WebView and loads the page, and the two inner clients drive the
 * progress bar and, when no title was passed, fill the title in from the page.
 */
package com.baidu.gamebox.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.daldato.optimizer.base.BaseActivity;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.OnBackClickListener;
import com.daldato.optimizer.ui.DxTitleBar;
import com.daldato.optimizer.utils.IntentUtils;

public class WebActivity extends BaseActivity implements OnBackClickListener {

    private DxTitleBar titleBar;
    private WebView webView;
    private ProgressBar progressBar;

    private String pageTitle;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // These extra keys must match the ones the launching activities use.
        url = IntentUtils.getStringExtra(getIntent(), "webview_url");
        pageTitle = IntentUtils.getStringExtra(getIntent(), "webview_title");

        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(pageTitle);
        titleBar.setOnBackClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());

        WebSettings settings = webView.getSettings();
        // Text zoom is fixed at 100 percent, so page text does not follow the system font scale.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

        // LOAD_NO_CACHE makes each load come from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        String postBody = IntentUtils.getStringExtra(getIntent(), "webview_post_body");
        // An empty or missing body means a plain GET; otherwise the body is sent as a POST,
        // encoded with the platform default charset.
        if (TextUtils.isEmpty(postBody)) {
            // launch a common url
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postBody.getBytes());
        }
    }

    @Override
    public void onBackClick() {
        // The back arrow closes the screen without stepping back through the WebView's history.
        finish();
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress arrives as 0 to 100, which matches the progress bar's default maximum.
            progressBar.setProgress(newProgress);
        }
    }

    private class PageViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // always launch in current WebView
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // When no title extra was given, the title bar takes the loaded page's own title each
            // time a page finishes.
            if (TextUtils.isEmpty(pageTitle)) {
                titleBar.setTitle(view.getTitle());
            }
        }
    }
}
