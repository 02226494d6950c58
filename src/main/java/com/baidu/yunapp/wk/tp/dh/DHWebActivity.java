/*
 * Shows one web page in a DHWebView under a title bar, with a progress bar, a loading view that
 * doubles as an error screen with retry, and an optional share button. launch builds the starting
 * intent, and onCreate reads those extras back, wires the title bar and the web view's listener,
 * then starts the first load. Back navigation walks the web history before leaving, and on leaving
 * starts the stored return intent if one was passed. A broadcast with the cleanup action closes
 * the page, and onDestroy unregisters that receiver and destroys the web view.
 */
package com.baidu.yunapp.wk.tp.dh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.share.ShareContent;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;
import com.daldato.optimizer.ui.DxTitleBar;

public class DHWebActivity extends com.daldato.optimizer.base.BaseActivity
		implements com.baidu.yunapp.wk.web.WebPageCallback, com.daldato.common.ui.view.TitleBarListener {

	private DxTitleBar titleBar;
	private String url;
	private String title;
	private boolean shareEnabled;
	private Intent shareIntent;

	private DHWebView webView;
	private ProgressBar progressBar;
	private WKLoadingView loadingView;
	/**
	 * Finishes this page when a broadcast for the action registered at the end of onCreate
	 * arrives; the isFinishing check avoids calling finish on a page that is already closing.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				if (!isFinishing()) {
					finish();
				}
			} catch (Exception e) {
				// ignore
			}
		}

	};

	/**
	 * Returns false without starting anything when the url is null or empty, or when building or
	 * starting the intent throws; a null context falls back to the application context. The share
	 * extra is always set to true, so a page opened this way always shows the share button.
	 */
	public static boolean launch(Context context, String url, Intent shareIntent) {

		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (context == null) {
			context = core.common.utils.app.AppContextProvider.getAppContext();
		}

		try {
			Intent intent = new Intent(context, DHWebActivity.class);
			String title = null;
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("webview_title", title);
			}
			intent.putExtra("webview_url", url);
			intent.putExtra("webview_share", true);
			if (shareIntent != null) {
				intent.putExtra("webview_return_intent", shareIntent);
			}

			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity, such as the application context used above.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final void closePage() {
		finish();
	}

	@Override
	public final void setPageTitle(String title) {
		// The stored title only changes once the title bar exists, so calls before onCreate has
		// run are dropped.
		if (titleBar != null) {
			this.title = title;
			titleBar.setTitle(title);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_x_web);

		// These keys match the extras written by launch, plus the return intent that
		// goBackOrFinish starts on leaving.
		url = com.daldato.optimizer.utils.IntentUtils.getString(getIntent(), "webview_url");
		title = com.daldato.optimizer.utils.IntentUtils.getString(getIntent(), "webview_title");
		shareEnabled = com.daldato.optimizer.utils.IntentUtils.getBoolean(getIntent(), "webview_share");
		shareIntent = (Intent) com.daldato.optimizer.utils.IntentUtils.getParcelable(getIntent(), "webview_return_intent");
		Object[] params = {url, title};

		titleBar = (DxTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(title);
		titleBar.setTitleBarListener(this);
		titleBar.showBackButton();
		titleBar.setBackIcon(R.drawable.ic_back);
		titleBar.setOnBackClickListener(new com.daldato.common.ui.view.OnBackClickListener() {

			@Override
			public void onBackClick() {
				finish();
			}
		});

		webView = (DHWebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		loadingView = (WKLoadingView) findViewById(R.id.loading_view);

		// attach has to run before loadContent below, so the listener receives the start,
		// progress, finish and error callbacks of the first load.
		webView.attach(this, new DHWebView.Listener() {

			@Override
			public void onLoadStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageLoaded() {
				String title = webView.getTitle();
				progressBar.setVisibility(View.GONE);
				titleBar.setTitle(title);
				// Only a view still in the loading state is hidden, so a network error set by
				// onLoadError stays visible even when the page later reports it has finished.
				if (loadingView != null && loadingView.getState() == WKLoadingView.STATE_LOADING) {
					loadingView.setState(WKLoadingView.STATE_DISABLE);
				}

				// show the close icon while there is history to go back to
				if (webView != null && webView.canGoBack()) {
					titleBar.setCloseIcon(R.drawable.ic_close);
				} else {
					titleBar.setCloseIcon(0);
				}
			}

			@Override
			public void onProgressChanged2(int progress) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onTitleChanged(String title) {
				titleBar.setTitle(title);
			}

			@Override
			public void onLoadError() {
				if (loadingView != null) {
					loadingView.setState(WKLoadingView.STATE_NETWORK_ERROR);
				}
			}

			@Override
			public boolean onWebTouch(DHWebView webView, MotionEvent event) {
				return false;
			}

			@Override
			public boolean onUrlOverride(String url) {
				return false;
			}
		});

		// Retry puts the view back into loading and repeats the same request; onPageLoaded clears
		// the loading state again when it succeeds.
		loadingView.setRetryClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadingView.setState(WKLoadingView.STATE_LOADING);
				loadContent();
			}
		});
		loadingView.setState(WKLoadingView.STATE_LOADING);
		loadContent();

		if (shareEnabled) {
			titleBar.addActionButton(R.drawable.ic_common_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					com.baidu.yunapp.wk.module.share.ShareHelper shareHelper = new com.baidu.yunapp.wk.module.share.ShareHelper(DHWebActivity.this)
							.setContent(new ShareContent("http://app.example/share.html",
							getString(R.string.app_name), getString(R.string.minigame_share_msg)), false);
					shareHelper.shareFrom = "minigame";
					shareHelper.show();
				}
			});
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.gamebox.dh.cleanup");
		com.daldato.optimizer.helper.ReceiverUtils.register(this, finishReceiver, filter);
	}

	/**
	 * Re-reads the post body extra on every call so that a retry repeats the original request:
	 * with no body the url is loaded with GET, otherwise the body's bytes in the platform default
	 * charset are POSTed to the url.
	 */
	private void loadContent() {
		String postBody = com.daldato.optimizer.utils.IntentUtils.getString(getIntent(), "webview_post_body");
		if (TextUtils.isEmpty(postBody)) {
			webView.loadUrl(url);
		} else {
			webView.postUrl(url, postBody.getBytes());
		}
	}

	/**
	 * Shared by the title bar back callback and the system back key. With history it steps back
	 * one page; otherwise it starts the return intent, ignoring any failure so the page still
	 * closes, and then finishes.
	 */
	private void goBackOrFinish() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			if (shareIntent != null) {
				try {
					startActivity(shareIntent);
				} catch (Throwable e) {
				}
			}
			finish();
		}
	}

	@Override
	public final void onTitleBarBack() {
		goBackOrFinish();
	}

	@Override
	public void onBackPressed() {
		goBackOrFinish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
		// The reference is cleared after destroy so the null checks in goBackOrFinish and
		// onPageLoaded skip the destroyed view.
		if (webView != null) {
			try {
				webView.destroy();
				webView = null;
			} catch (Exception e) {
			}
		}
	}
}
