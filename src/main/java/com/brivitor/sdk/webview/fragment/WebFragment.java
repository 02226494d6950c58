/*
 * Abstract MVP fragment base built around one WebView. Its public fields hold the WebViewClient, a
 * load timer, a FrameLayout, two page-state flags and a Gson instance, so subclasses and helpers
 * can reach them. Subclasses must supply, through the abstract methods, the title handling, a URL
 * string, the WebViewClient, a JavaScript object, the loading view, a Handler and a layout id. The
 * lifecycle overrides and the other concrete methods pass the fragment and their arguments to
 * calls on A, each with its own fixed negative number.
 */
package com.brivitor.sdk.webview.fragment;

import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.baidu.protect.sdk.A;
import com.google.gson.Gson;
import com.brivitor.sdk.base.uibase.fragment.BaseMvpFragment;
import com.brivitor.sdk.base.uibase.mvp.BasePresenter;
import com.brivitor.sdk.webview.safewebviewbridge.InjectedChromeClient;

import java.lang.ref.WeakReference;

public abstract class WebFragment<P extends BasePresenter> extends BaseMvpFragment<P> {
    /**
     * Both error constants hold the same asset path, so either one loads the same bundled page.
     */
    public static final String HTML_FILE_WEB_ERROR = "file:///android_asset/rf_no_data/web_error.html";
    public static final String HTML_FILE_NO_WIFI = "file:///android_asset/rf_no_data/web_error.html";
    public WebView webView;
    public WebViewClient webViewClient;
    public WebFragment<P>.LoadTimer timer;
    public FrameLayout frameLayout;
    public boolean isLoadingLoaclHtml = false;
    public boolean isPageLoadFailed = false;
    /**
     * The Gson instance is created with the fragment, so every use through this field shares it.
     */
    public Gson gson = new Gson();

    @Override
    public int getContentLayoutId() {
        return A.I(-13879, this, null);
    }

    @Override
    public void inflateView(View view) {
        A.V(-13873, this, view);
    }

    private void initView(View view) {
        A.V(-13880, this, view);
    }

    private void bindWebView(Fragment fragment, WebViewClient webViewClient, String url) {
        A.V(-13877, this, fragment, webViewClient, url);
    }

    public WebView getWebView() {
        return (WebView) A.L(-13874, this, null);
    }

    public abstract void setTitle(String var1);

    public abstract String consultUrl();

    public abstract boolean getChangeTitle();

    public abstract int getLayoutId();

    @Override
    public void onStop() {
        A.V(-13834, this, null);
    }

    @Override
    public void onPause() {
        A.V(-13840, this, null);
    }

    @Override
    public void onResume() {
        A.V(-13839, this, null);
    }

    public void loadConsultPage() {
        A.V(-13876, this, null);
    }

    public abstract WebViewClient initWebViewClient();

    public abstract Object getJsObject();

    public abstract void initLoadingView();

    public abstract Handler jsHandler();

    public boolean onGoBack() {
        return A.Z(-13838, this, null);
    }

    public void timerStart() {
        A.V(-13836, this, null);
    }

    @Override
    public void onDestroy() {
        A.V(-13875, this, null);
    }

    public void timerCancel() {
        A.V(-13833, this, null);
    }

    public void onOpenQQ(String url) {
        A.V(-13837, this, url);
    }

    /**
     * CountDownTimer subclass that passes its total duration and tick interval straight to the
     * platform timer. The platform calls onTick once per interval and onFinish once when the total
     * has elapsed. Being non-static, it holds its enclosing WebFragment and must be built through
     * a fragment instance.
     */
    public class LoadTimer extends CountDownTimer {
        public LoadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            A.V(-13878, this, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            A.V(-13883, this, null);
        }
    }

    public static class FragmentChromeClient extends InjectedChromeClient {
        /**
         * Held weakly so this chrome client does not keep the fragment reachable; get() returns
         * null once the fragment is collected, so every reader must check for null.
         */
        public final WeakReference<WebFragment> fragmentRef;

        public FragmentChromeClient(WebFragment fragment, String propertyName, Class injectedCls) {
            super(propertyName, injectedCls);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            A.V(-13884, this, view, title);
        }
    }
}
