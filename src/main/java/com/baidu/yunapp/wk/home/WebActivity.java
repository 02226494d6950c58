/*
 * A screen that shows one web page with a title bar and a progress bar. start() packs the URL and
 * optional title into intent extras. onCreate reads them back, configures the WebView, and loads
 * the URL by GET, or by POST when a webview_post_body extra is present. ProgressChromeClient feeds
 * load progress to the bar, and PageViewClient shows the bar while a page loads and hides it when
 * it finishes. If no title was passed, PageViewClient uses the page's own title. The title bar's
 * back action finishes the activity.
 */
package com.baidu.yunapp.wk.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import core.common.utils.app.AppContextProvider;

import com.baidu.yunapp.R;
import com.daldato.common.ui.view.TitleBarListener;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.ui.DxTitleBar;

public class WebActivity extends BaseActivity implements TitleBarListener {

    private String url;
    private String title;
    private WebView webView;
    private ProgressBar progressBar;
    private DxTitleBar titleBar;

    // Start activity with url and title.
    public static boolean start(Context context, String url, String title) {
        // Returns false at once for a null or empty URL, and also when launching throws.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (context == null) {
            // A null context falls back to the application context.
            context = AppContextProvider.getContext();
        }
        try {
            Intent intent = new Intent(context, WebActivity.class);
            // An empty title is left out, so onCreate reads null and onPageFinished later uses the
            // page title.
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("webview_title", title);
            }
            intent.putExtra("webview_url", url);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it, Android throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        url = IntentUtils.getStringExtra(getIntent(), "webview_url");
        title = IntentUtils.getStringExtra(getIntent(), "webview_title");

        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(title);
        titleBar.setListener(this);
        titleBar.initButtons();
        titleBar.initLayout();

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);

        // removeJavascriptInterface exists from API 11 on, so only API 11 through 18 run this
        // block.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB /* 11 */ && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT /* 19 */) {
            try {
                // 系统注入的接口，4.4以下存在被网页利用的安全风险
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                // do nothing
            }
        }

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());

        WebSettings settings = webView.getSettings();
        // Fixes text scaling at 100 percent for page content.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        // Pinch zoom works, while setDisplayZoomControls(false) below hides the on-screen zoom
        // buttons.
        settings.setBuiltInZoomControls(true);
        // Together with overview mode, the page is laid out on a wide viewport and then zoomed out
        // to fit the screen width.
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);// 自适应屏幕
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without multiple-window support, links that ask for a new window load in this same
        // WebView.
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(true);

        settings.setDomStorageEnabled(true);

        // Every load goes to the network and never uses cached content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setDisplayZoomControls(false);

        String postBody = IntentUtils.getStringExtra(getIntent(), "webview_post_body");
        if (TextUtils.isEmpty(postBody)) {
            webView.loadUrl(url);
        } else {
            // The body is encoded with the platform default charset and sent as the POST payload.
            webView.postUrl(url, postBody.getBytes());
        }
    }

    @Override
    public final void onBack() {
        finish();
    }

    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // Progress arrives as 0 to 100.
            progressBar.setProgress(newProgress);
        }
    }

    final class PageViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the default result lets the WebView load navigations itself instead of
            // handing them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The bar is hidden once the page finishes and shown again by onPageStarted on the
            // next load.
            progressBar.setVisibility(View.GONE);

            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(view.getTitle());
            }
        }
    }
}
