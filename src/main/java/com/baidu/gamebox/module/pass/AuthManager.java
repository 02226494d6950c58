package com.baidu.gamebox.module.pass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.gamebox.api.handler.BaiduAccountHandler;
import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.host.HostInvoker;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Signing a game in on the cloud device with the player's account: the player's yes for each game
 * (kept), an access token for the signed-in account ({@code ServerUrl.GAME_HOST + "auth/token"}),
 * the phone's address as the server sees it ("auth/ip"), sent with the token to the device; and
 * the device's pay requests, which open the pay page in the host.
 */
public class AuthManager {
    public static final String TAG = "AuthManager";
    public static final int MSG_TYPE_OPERATION = 1000;
    public static final String OPERATION_SERVICE = "operation";
    private static final String PREFS = "gb_auth";

    private static volatile AuthManager sInstance;

    private final Context mContext;
    private volatile String mAccessToken;
    private volatile String mOutNetIp;
    private volatile boolean mAutoLoginCheck;

    private AuthManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AuthManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AuthManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthManager(context);
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean getGameAuth(String pkg) {
        return prefs().getBoolean(pkg, false);
    }

    public void setGameAuth(String pkg, boolean permitted) {
        prefs().edit().putBoolean(pkg, permitted).apply();
    }

    /**
     * Gets an access token for the signed-in account; fails without one.
     */
    public void getAccessToken(final BaiduAccountHandler.AccessTokenCallback callback) {
        final SapiAccount account = SapiAccountManager.getInstance().getSession();
        if (account == null) {
            callback.onFailure();
            return;
        }
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                JSONObject response = request("auth/token", HttpUtils.encodeParam("bduss", account.bduss));
                String token = response != null ? response.optString("token") : "";
                if (TextUtils.isEmpty(token)) {
                    callback.onFailure();
                } else {
                    mAccessToken = token;
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * The next auto login also checks the account on the device.
     */
    public void setAutoLoginCheckInfo() {
        mAutoLoginCheck = true;
    }

    /**
     * Fetches the phone's outward address (call off the main thread).
     */
    public void getOutNetIp() {
        JSONObject response = request("auth/ip", "");
        if (response != null) {
            mOutNetIp = response.optString("ip", null);
        }
    }

    /**
     * Signs the game in on the device with the access token.
     */
    public void autoLogin(GameInfo gameInfo) {
        send(gameInfo, "login");
    }

    /**
     * Tells the device the phone's new address.
     */
    public void updateIp(GameInfo gameInfo) {
        send(gameInfo, "ip");
    }

    private void send(GameInfo gameInfo, String event) {
        if (gameInfo == null || mAccessToken == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("action", OperationAction.CLIENT_AUTH.name());
            data.put("event", event);
            data.put("pkg", gameInfo.getPkgName());
            data.put("token", mAccessToken);
            data.put("ip", mOutNetIp);
            data.put("check", mAutoLoginCheck);
            BriviTorSDKManager.sendTransparentMsg(MSG_TYPE_OPERATION, data.toString(), OPERATION_SERVICE);
        } catch (Exception e) {
            LogHelper.e(TAG, "send() failed", e);
        }
    }

    /**
     * The device asks to pay in the game: its pay page opens in the host.
     */
    public void launchPayApp(Activity activity, Map<String, String> data, String pkg) {
        String url = data.get("payUrl");
        LogHelper.d(TAG, "launchPayApp() pkg = %s, order = %s", pkg, data.get("orderId"));
        if (!TextUtils.isEmpty(url)) {
            HostInvoker.openBrowserWithScheme(activity, url);
        }
    }

    public void cleanAuth() {
        mAccessToken = null;
        mOutNetIp = null;
        mAutoLoginCheck = false;
    }

    private JSONObject request(String path, String params) {
        try {
            String body = HttpUtils.requestWithParams(mContext, ServerUrl.GAME_HOST + path, params);
            return new JSONObject(body).optJSONObject("response");
        } catch (Exception e) {
            LogHelper.e(TAG, path + " failed", e);
            return null;
        }
    }
}
