package com.baidu.searchbox.veloce.interfaces.delegate;

import android.content.Context;

import com.baidu.searchbox.veloce.interfaces.IVeloceGetSwanAppInfo;

/**
 * What the swan plugin's delegate does for the runtime: update checks of its package, account sync
 * and mini-app info.
 */
public interface SwanDelegateApi {
    boolean hasCustomDelegate();

    void checkApsUpdate(Context context, boolean isLogin, ApsUpdateCallback callback);

    void loadApsData(Context context, ApsDataCallback callback);

    void syncLoginResult(int result);

    void syncAccount();

    void getSwanAppInfo(String apkPath, String broker, String appKey, String scheme, IVeloceGetSwanAppInfo callback);
}
