/*
 * Provides a fallback SwanDelegateApi that does no work. It reports that no custom delegate
 * exists, and every other method only writes a debug log line, so any callback passed in is never
 * invoked.
 */
package com.baidu.searchbox.veloce.api.inner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.interfaces.IVeloceGetSwanAppInfo;
import com.baidu.searchbox.veloce.interfaces.delegate.ApsDataCallback;
import com.baidu.searchbox.veloce.interfaces.delegate.ApsUpdateCallback;
import com.baidu.searchbox.veloce.interfaces.delegate.SwanDelegateApi;

/**
 * 默认的无实现委托
 */
public class DefaultSwanDelegate implements SwanDelegateApi {
    /**
     * SwanDelegate.isDelegateReady forwards to this method, so while this fallback is installed
     * the facade reports that it is not ready.
     */
    @Override
    public boolean hasCustomDelegate() {
        return false;
    }

    @Override
    public void checkApsUpdate(Context context, boolean isLogin, ApsUpdateCallback callback) {
        VeloceLog.debug("DefaultSwanDelegateImpl", "checkApsUpdate()");
    }

    @Override
    public void loadApsData(Context context, ApsDataCallback callback) {
        VeloceLog.debug("DefaultSwanDelegateImpl", "loadApsData()");
    }

    @Override
    public void syncLoginResult(int result) {
        VeloceLog.debug("DefaultSwanDelegateImpl", "syncLoginResult()");
    }

    @Override
    public void syncAccount() {
        VeloceLog.debug("DefaultSwanDelegateImpl", "syncAccount()");
    }

    /**
     * The callback is dropped without being called, so a caller waiting on it never gets an answer
     * from this fallback.
     */
    @Override
    public void getSwanAppInfo(String apkPath, String broker, String appKey, String scheme, @NonNull IVeloceGetSwanAppInfo callback) {
        VeloceLog.debug("DefaultSwanDelegateImpl", "getSwanAppInfo()");
    }
}
