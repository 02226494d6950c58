package com.baidu.yunapp.wk.module.passport.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * VIP membership and the app account (token and user name) of the passport account. They belong
 * to a signed-in account and come from the VIP server, which is asked with the account's passport
 * credential. A query broadcasts com.baidu.yunapp.action.ACCOUNT_UPDATE when done.
 */
public final class VipMemberManager {
    private static final String TAG = "VipMemberManager";

    public static final String ACTION_ACCOUNT_UPDATE = "com.baidu.yunapp.action.ACCOUNT_UPDATE";

    private static VipMemberManager sInstance;

    private final Context mContext;
    private volatile VipMemberInfo mVipMemberInfo;
    private volatile String mYbbToken;
    private volatile String mYbbUserName;

    private VipMemberManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VipMemberManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VipMemberManager(context);
        }
        return sInstance;
    }

    /**
     * The membership from the last query, or null when there is none.
     */
    public VipMemberInfo getVipMemberInfo() {
        return mVipMemberInfo;
    }

    public String getYbbToken() {
        return mYbbToken;
    }

    public String getYbbUserName() {
        return mYbbUserName;
    }

    /**
     * The user name as shown on the profile page.
     */
    public String getDisplayYbbUserName() {
        return mYbbUserName;
    }

    /**
     * Queries the membership on a background thread, then broadcasts the account update.
     */
    public void queryVipMemberInfoAsync() {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                queryVipMemberInfo();
                Intent intent = new Intent(ACTION_ACCOUNT_UPDATE);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        });
    }

    /**
     * Refreshes the membership, token and user name of the signed-in account from the VIP server
     * and returns the membership (null when the account has none). Without a signed-in account, or
     * when the server no longer knows the account, they are cleared; when the server can't be
     * reached they stay as they were.
     */
    public synchronized VipMemberInfo queryVipMemberInfo() {
        BDPassportPubApi passport = BDPassportPubApi.getInstance(mContext);
        String bduss = passport.getBDUSS();
        if (!passport.isLogin() || TextUtils.isEmpty(bduss)) {
            clear();
        } else {
            try {
                HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
                config.requestHeaders = new HashMap<>();
                config.requestHeaders.put("Cookie", "BDUSS=" + bduss);
                JSONObject data = new JSONObject(HttpUtils.request(mContext,
                        WKServerUrl.COMMON_URL + "api/ybb/vip/memberInfo", config)).getJSONObject("data");
                JSONObject member = data.optJSONObject("member");
                VipMemberInfo info = null;
                if (member != null) {
                    info = new VipMemberInfo();
                    info.expireTime = member.getLong("expireTime");
                }
                mVipMemberInfo = info;
                mYbbToken = data.getString("token");
                mYbbUserName = data.optString("userName", null);
            } catch (HttpUtils.RequestFailedException e) {
                LogHelper.e(TAG, "queryVipMemberInfo: " + e.getStatusCode(), e);
                if (e.getStatusCode() == 401) {
                    clear();
                }
            } catch (IOException | JSONException e) {
                LogHelper.e(TAG, "queryVipMemberInfo", e);
            }
        }
        LogHelper.d(TAG, "queryVipMemberInfo: %s", mVipMemberInfo);
        return mVipMemberInfo;
    }

    private void clear() {
        mVipMemberInfo = null;
        mYbbToken = null;
        mYbbUserName = null;
    }

    /**
     * Ends the membership of the signed-in account at the VIP server (blocks; not on the UI
     * thread). Returns true when the server ended it; false without an app token (no query has
     * succeeded) or when the server refused.
     */
    public boolean deleteMemberSync() {
        String token = mYbbToken;
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
            config.requestHeaders = new HashMap<>();
            config.requestHeaders.put("token", token);
            HttpUtils.post(mContext, WKServerUrl.COMMON_URL + "api/ybb/vip/deleteMember", new byte[0], config);
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "deleteMemberSync", e);
            return false;
        }
    }
}
