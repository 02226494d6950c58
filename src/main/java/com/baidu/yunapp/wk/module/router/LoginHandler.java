/*
 * Sends every request it receives to the passport login page, using the shared BDPassportPubApi
 * instance with the "h5" mode and the request's context. The router callback completes with 200
 * once the login listener reports either success or failure. An exception thrown while starting
 * the login is logged and completes with 500.
 */
package com.baidu.yunapp.wk.module.router;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.sankuai.waimai.router.core.UriRequest;

// 登录入口
public class LoginHandler extends UriHandler {
    public static final String TAG = "LoginHandler";

    /**
     * Returns true for every request, and no part of the address is checked.
     */
    @Override
    public boolean shouldHandle(@NonNull UriRequest request) {
        return true;
    }

    @Override
    public void handleInternal(@NonNull UriRequest request,
                                  @NonNull final UriCallback callback) {
        LogHelper.d(TAG, "handle = " + request);
        try {
            Context context = request.getContext();
            BDPassportPubApi.getInstance(context).login(context, "h5", new WebAuthListener() {
                // Both listener paths complete with the same code, so a caller of this route
                // cannot tell a failed login from a successful one by the code alone.
                @Override
                public void onFailure(WebAuthResult webAuthResult) {
                    callback.onComplete(200);
                }

                @Override
                public void onSuccess(WebAuthResult webAuthResult) {
                    callback.onComplete(200);
                }
            });
        } catch (Exception e) {
            LogHelper.e(TAG, "error", e);
            callback.onComplete(500);
        }
    }

}
