package com.baidu.yunapp.wk.module.passport.vip;

import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

/**
 * VIP membership and the app account (token and user name) of the passport account. They belong
 * to a signed-in account and come from the VIP server; sign-in is not available in this build
 * (passport stand-in), so there is no member info, no token and no user name, and nobody is VIP.
 * A query broadcasts com.baidu.yunapp.action.ACCOUNT_UPDATE when done.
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
     * Refreshes the membership and returns it. Without a signed-in account the member info, token
     * and user name are cleared.
     */
    public synchronized VipMemberInfo queryVipMemberInfo() {
        if (!BDPassportPubApi.getInstance(mContext).isLogin()) {
            mVipMemberInfo = null;
            mYbbToken = null;
            mYbbUserName = null;
        }
        LogHelper.d(TAG, "queryVipMemberInfo: %s", mVipMemberInfo);
        return mVipMemberInfo;
    }

    /**
     * Ends the membership of the signed-in account at the VIP server. Returns false: there is no
     * membership to end.
     */
    public boolean deleteMemberSync() {
        return false;
    }
}
