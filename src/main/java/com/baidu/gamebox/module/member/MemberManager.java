package com.baidu.gamebox.module.member;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.module.passport.vip.VipHelper;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONObject;

/**
 * Membership of member games, at the cloud-game server ({@code ServerUrl.GAME_HOST + "member/..."}):
 * a signed-in player's account gets a member token ("token"), which asks for the membership of a
 * game ("info") and charges play time to it ("subTime"), both with the device id (cuid) under
 * which the server leases the member's device. Without a signed-in account there is no
 * token. Callbacks run on a worker thread; a failed request answers null.
 */
public class MemberManager {
    public static final String TAG = "MemberManager";

    public interface IMemberTokenCallback {
        void onMemberTokenResult(String accessToken);
    }

    public interface IMemberInfoCallback {
        void onMemberInfoResult(MemberInfo memberInfo);
    }

    private static volatile MemberManager sInstance;

    private final Context mContext;
    private volatile String mToken;
    private volatile boolean mShowMemberCenter;

    private MemberManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static MemberManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MemberManager.class) {
                if (sInstance == null) {
                    sInstance = new MemberManager(context);
                }
            }
        }
        return sInstance;
    }

    public void tokenLogin(final IMemberTokenCallback callback) {
        final SapiAccount account = SapiAccountManager.getInstance().getSession();
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                String token = null;
                if (account != null) {
                    JSONObject response = request("member/token", HttpUtils.encodeParam("bduss", account.bduss));
                    token = response != null ? response.optString("token", null) : null;
                }
                mToken = token;
                callback.onMemberTokenResult(token);
            }
        });
    }

    public void queryMemberInfo(final String pkg, final IMemberInfoCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                JSONObject response = request("member/info", params(pkg));
                callback.onMemberInfoResult(response != null ? MemberInfo.fromJson(response) : null);
            }
        });
    }

    /**
     * Charges the seconds played to the membership (the experience time when isExperience).
     */
    public void subMemberTime(final String pkg, final long seconds, final boolean isExperience,
                              final boolean isExit, final IMemberInfoCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                JSONObject response = request("member/subTime", params(pkg) + "&time=" + seconds
                        + "&experience=" + isExperience + "&exit=" + isExit);
                if (callback != null) {
                    callback.onMemberInfoResult(response != null ? MemberInfo.fromJson(response) : null);
                }
            }
        });
    }

    private String params(String pkg) {
        return HttpUtils.encodeParam("token", mToken == null ? "" : mToken) + "&" + HttpUtils.encodeParam("pkg", pkg)
                + "&cuid=" + DeviceUtils.getCUID();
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

    public boolean getShowMemberCenter() {
        return mShowMemberCenter;
    }

    public void setShowMemberCenter(boolean show) {
        mShowMemberCenter = show;
    }

    /**
     * Opens the host's membership page; the session checks the membership again when it comes
     * back.
     */
    public void openMemberCenter(Activity activity) {
        mShowMemberCenter = true;
        VipHelper.launchVip(activity, "cloud_game");
    }
}
