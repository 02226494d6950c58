/*
 * Configures a web view and turns its page events into Listener calls. attach stores the Listener,
 * installs a chrome client for progress and titles, installs a page client wrapped in a
 * DelegatingWebViewClient together with the activity, and then applies the settings. Every forward
 * checks the listener for null, so with no listener events are dropped and URL overriding and
 * touches return false. Title and error events are posted to the UI thread through ThreadUtils
 * before reaching the listener.
 */
package com.baidu.yunapp.wk.tp.dh;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.yunapp.wk.utils.ThreadUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import xweb.XWebView;

public class DHWebView extends XWebView {

	/**
	 * Set only by attach and read by both clients and the touch listener.
	 */
	private Listener listener;

	public DHWebView(Context context) {
		this(context, null);
	}

	public DHWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DHWebView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	public DHWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	/**
	 * Must be called after construction and before the first load; until then none of the clients,
	 * settings or the touch listener below are installed.
	 */
	public final void attach(Activity webActivity, Listener listener) {

		this.listener = listener;

		setWebChromeClient(new ProgressChromeClient());
		setWebViewClient(new DelegatingWebViewClient(webActivity, this, new PageViewClient()));

		configureSettings();
	}

	private void configureSettings() {
		WebSettings settings = getSettings();

		// user agent
		String ua = settings.getUserAgentString();
		// Replaces each occurrence of "QQBrowser" in the default user agent; a null or empty agent
		// is left as it is.
		if (!TextUtils.isEmpty(ua)) {
			settings.setUserAgentString(ua.replace("QQBrowser", "QQ-DH-Browser"));
		}

		// 禁用密码
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		// 启用JS
		settings.setJavaScriptEnabled(true);

		// 启用局部存储
		settings.setDomStorageEnabled(true);

		// allow file access
		settings.setAllowFileAccess(true);

		// zoom
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);

		// layout
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// automatically open windows
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setPluginState(WebSettings.PluginState.ON);

		// links that target a new window load in this view (no window handler exists)
		settings.setSupportMultipleWindows(false);

		// allow mixed content
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(0);
		}

		// The database and app cache share this one folder under the app's private files
		// directory.
		final File saveDir = new File(getContext().getFilesDir(), "dh_web_cache");
		// WebView 的普通缓存使用默认
		settings.setCacheMode(-1);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(saveDir.getAbsolutePath());
		settings.setAppCachePath(saveDir.getAbsolutePath());

		removeUnsafeJavascriptInterfaces();

		setupTouchListener();
	}

	/**
	 * Removes the named interfaces only on API levels from Honeycomb up to, but not including,
	 * KitKat; any exception is swallowed so configuration still finishes.
	 */
	private void removeUnsafeJavascriptInterfaces() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// removeJavascriptInterface searchBoxJavaBridge may not exist
				// on some devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					removeJavascriptInterface("searchBoxJavaBridge_");
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					removeJavascriptInterface("accessibility");
					removeJavascriptInterface("accessibilityTraversal");
				}
			}
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Each touch goes to listener.onWebTouch, and a true result consumes the event; without a
	 * listener every touch passes through to the view.
	 */
	private void setupTouchListener() {
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener != null) {
					return listener.onWebTouch(DHWebView.this, event);
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * The result of onUrlOverride is returned as shouldOverrideUrlLoading, so false lets the view
	 * load the url itself; the result of onWebTouch decides whether a touch is consumed.
	 */
	public interface Listener {

		boolean onUrlOverride(String url);

		boolean onWebTouch(DHWebView webView, MotionEvent event);

		void onLoadStart();

		void onLoadError();

		void onProgressChanged2(int progress);

		void onPageLoaded();

		void onTitleChanged(String title);
	}

	final class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (listener != null) {
				listener.onProgressChanged2(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, final String title) {
			// Posted through ThreadUtils.runOnUiThread so the listener can update views; the
			// listener field is read when the runnable runs, not when the title arrives.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onTitleChanged(title);
					}
				}
			});
		}

	}

	final class PageViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener != null) {
				listener.onLoadStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener != null) {
				listener.onPageLoaded();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (listener != null) {
				return listener.onUrlOverride(url);
			} else {
				return false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Object[] params = new Object[]{errorCode, description, failingUrl};

			// Only these four connection-level codes reach the listener, and any other error code
			// is ignored. For example, a timeout calls onLoadError, and the activity then shows
			// its network error view with retry.
			if (errorCode == ERROR_HOST_LOOKUP ||
					errorCode == ERROR_UNKNOWN ||
					errorCode == ERROR_CONNECT ||
					errorCode == ERROR_TIMEOUT) {

				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onLoadError();
						}
					}
				});
			}
		}
	}

}
