/*
 * Wraps the router library for the app's "bdwk" scheme. init installs the root handler, and it
 * needs to run before any launch, because requests go through that handler. launch builds a
 * DefaultUriRequest tagged with a numeric from value and starts it. launchByHome instead restarts
 * the task through SplashActivity and passes the address and the from value as extras.
 * handleWebview routes only addresses in this scheme.
 */
package com.baidu.yunapp.wk.module.router;

import android.content.Context;
import android.content.Intent;

import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;
import com.sankuai.waimai.router.common.DefaultUriRequest;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.home.SplashActivity;

//梦工厂路由入口
public class WKRouterManager {
    public static final String SCHEME = "bdwk";
    public static final String TAG = "WKRouterManager";

    public static void init(Context context) {
        Router.init(new DefaultRootUriHandler(context));
    }

    public static boolean launch(Context context, String uri) {
        // Uses 2 as the from value when none is given, while handleWebview uses 3.
        return launch(context, uri, 2);
    }

    public static boolean launch(Context context, String uri, int from) {
        LogHelper.d(TAG, "launch() uri = %s", uri);
        try {
            DefaultUriRequest router = new DefaultUriRequest(context, uri);
            router.from(from);
            router.tryStartUri(false);
            router.start();
            // true means only that start returned without throwing, and this method does not see
            // any routing result after that.
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "launch() uri = %s error!", uri);
            return false;
        }
    }

    // 通过Home跳转
    public static boolean launchByHome(Context context, String uri, int from) {
        LogHelper.d(TAG, "launchByHome() uri = %s", uri);
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so SplashActivity starts
            // in a fresh one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("extra.uri", uri);
            intent.putExtra("extra.urifrom", from);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "launchByHome() error", e);
            return false;
        }
    }

    public static boolean launchByHomeIfNeeded(Context context, String uri, int from) {
        // Calls launch directly and never goes through launchByHome.
        return launch(context, uri, from);
    }


    public static boolean handleWebview(Context context, String url) {
        if (url != null && url.startsWith(SCHEME + "://")) {
            return launch(context, url, 3);
        }
        return false;
    }
}
