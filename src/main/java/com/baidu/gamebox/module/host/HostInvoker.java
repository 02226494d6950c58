/*
 * Static wrappers for calls into the host app: a view intent for a URL, the passport account's
 * login state, user id and sign-in flow, and downloads through DownloadUtils. A failed browser
 * launch is logged rather than thrown, and the login outcome goes only to the log.
 */
package com.baidu.gamebox.module.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.ad.AdInfo;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.yunapp.wk.utils.DownloadUtils;

import core.common.utils.app.AppContextProvider;

/**
 * The gamebox's calls into the host app: its browser, its sign-in (the passport account), and its
 * downloads (the system download manager and its download centre).
 */
public class HostInvoker {
    public static final String TAG = "HostInvoker";

    public static void openBrowserWithScheme(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task. An
        // activity context keeps the browser in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any exception from startActivity, for example when no app handles the URL, is caught and
        // logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "openBrowserWithScheme() failed", e);
        }
    }

    public static boolean isLogin() {
        return SapiAccountManager.getInstance().isLogin();
    }

    /**
     * @return the signed-in account's id, or null
     */
    public static String getUserId() {
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        // Returns null when no one is signed in.
        return account != null ? account.uid : null;
    }

    public static void login() {
        // Uses the application context, not a caller's activity. The listener only logs, so
        // callers are not told the result.
        PassportSDK.getInstance().startLogin(AppContextProvider.getAppContext(), new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult result) {
                LogHelper.d(TAG, "login() success");
            }

            @Override
            public void onFailure(WebAuthResult result) {
                LogHelper.d(TAG, "login() failed: %s", result.getResultMsg());
            }
        });
    }

    public static void doDownload(Context context, String url) {
        // The context is not used, and no app name is passed, unlike in doDownloadAdInfo.
        DownloadUtils.downloadUrl(url, null);
    }

    public static void doDownloadAdInfo(Activity activity, AdInfo adInfo) {
        // An ad without download info is ignored.
        if (adInfo != null && adInfo.adDownloadInfo != null) {
            DownloadUtils.downloadUrl(adInfo.adDownloadInfo.downloadUrl, adInfo.adDownloadInfo.appName);
        }
    }

    public static void openDownloadCenter(Activity activity) {
        DownloadUtils.openDownloadCenter(activity);
    }
}
