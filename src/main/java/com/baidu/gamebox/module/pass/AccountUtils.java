/*
 * Thin wrapper over the passport SDK. isLogin reads the account manager's current sign-in state,
 * and login starts the SDK's web sign-in and passes its outcome to the handler's callback.
 */
package com.baidu.gamebox.module.pass;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamebox.api.handler.BaiduAccountHandler;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

/**
 * The passport account that member and auto-login games need.
 */
public class AccountUtils {

    public static boolean isLogin(Activity activity) {
        return SapiAccountManager.getInstance().isLogin();
    }

    /**
     * Opens the sign-in; the callback hears its result.
     */
    public static void login(Context context, final BaiduAccountHandler.LoginCallback callback) {
        PassportSDK.getInstance().startLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult result) {
                // Only success or failure is passed on; the WebAuthResult itself is not forwarded.
                callback.onSuccess();
            }

            @Override
            public void onFailure(WebAuthResult result) {
                callback.onFailure();
            }
        });
    }
}
