package com.baidu.yunapp.wk.module.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;

/**
 * The app's access to the passport account (sign-in SDK com.baidu.sapi2): session, sign-in,
 * sign-out and the account centre. Sign-in results are broadcast to the app's pages.
 */
public final class BDPassportPubApi {
    private static final String TAG = "BDPassportPubApi";

    /** Product line of the app at the passport (configured per build). */
    public static final String TPL = "YOUR_PASS_TPL";
    public static final String PLATFORM_ID = "YOUR_PASS_APP_ID";
    private static final String SIGN_KEY = "YOUR_PASS_SIGN_KEY";

    public static final String ACTION_LOGIN_SUCCESS = "com.baidu.yunapp.broadcast.bdpassport.login.success";
    public static final String ACTION_LOGIN_FAILED = "com.baidu.yunapp.broadcast.bdpassport.login.failed";
    public static final String ACTION_LOGOUT = "com.baidu.yunapp.broadcast.bdpassport.logout";

    private static BDPassportPubApi sInstance;

    private final Context mContext;

    private BDPassportPubApi(Context context) {
        mContext = context.getApplicationContext();
        SapiAccountManager.getInstance().init(new SapiConfiguration.Builder(mContext)
                .setProductLineInfo(TPL, PLATFORM_ID, SIGN_KEY)
                .build());
    }

    /**
     * The first call sets up the sign-in SDK.
     */
    public static synchronized BDPassportPubApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BDPassportPubApi(context);
        }
        return sInstance;
    }

    public boolean isLogin() {
        return SapiAccountManager.getInstance().isLogin();
    }

    /**
     * The signed-in account, or null.
     */
    public SapiAccount getSession() {
        return SapiAccountManager.getInstance().getSession();
    }

    /**
     * The signed-in account's passport credential, or null.
     */
    public String getBDUSS() {
        SapiAccount account = getSession();
        return account == null ? null : account.bduss;
    }

    /**
     * The signed-in account's passport user id, or null.
     */
    public String getBdPassportUID() {
        SapiAccount account = getSession();
        return account == null ? null : account.uid;
    }

    public String getUserPortraitUrl(SapiAccount account) {
        return account == null ? null : account.portrait;
    }

    /**
     * Opens the sign-in page; from names the place that asked for it.
     */
    public void login(Context context, String from) {
        login(context, from, null);
    }

    /**
     * Opens the sign-in page. The result is broadcast (login success / failed) and then passed to
     * the listener, if any. On success the VIP membership is queried for the new account.
     */
    public void login(Context context, final String from, final WebAuthListener listener) {
        PassportSDK.getInstance().startLogin(context, new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult result) {
                LogHelper.d(TAG, "login(%s) success", from);
                VipMemberManager.getInstance(mContext).queryVipMemberInfoAsync();
                sendBroadcast(ACTION_LOGIN_SUCCESS);
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(WebAuthResult result) {
                LogHelper.d(TAG, "login(%s) failed: %d %s", from, result.getResultCode(),
                        result.getResultMsg());
                sendBroadcast(ACTION_LOGIN_FAILED);
                if (listener != null) {
                    listener.onFailure(result);
                }
            }
        });
    }

    /**
     * Signs out, drops the account's VIP membership and broadcasts the logout.
     */
    public void logout() {
        SapiAccountManager.getInstance().logout();
        VipMemberManager.getInstance(mContext).queryVipMemberInfoAsync();
        sendBroadcast(ACTION_LOGOUT);
    }

    /**
     * Opens the passport account centre of the signed-in account; nothing when nobody is signed in.
     */
    public void launchAccountCenter(Activity activity) {
        if (!isLogin()) {
            return;
        }
        PassportSDK.getInstance().loadAccountCenter(activity, getBDUSS());
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
