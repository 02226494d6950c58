/*
 * Holds one process-wide SwanDelegateApi and forwards each call to it. The first construction
 * through getInstance runs init2, which tries to create an implementation class by reflection and
 * falls back to DefaultSwanDelegate if anything fails. The singleton and the delegate both live in
 * static fields, so init2 can also be called directly before getInstance. Every forwarding method
 * does nothing while delegate is null.
 */
package com.baidu.searchbox.veloce.api.inner;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.interfaces.IVeloceGetSwanAppInfo;
import com.baidu.searchbox.veloce.interfaces.delegate.ApsDataCallback;
import com.baidu.searchbox.veloce.interfaces.delegate.ApsUpdateCallback;
import com.baidu.searchbox.veloce.interfaces.delegate.SwanDelegateApi;

/**
 * Swan 委托的单例入口，优先加载 SwanDelegateImpl，加载失败时使用默认实现;
 */
public class SwanDelegate {
    public static SwanDelegate instance;
    /**
     * Static, so it is shared by every SwanDelegate instance and by direct init2 calls. init2
     * assigns it only while it is still null.
     */
    public static SwanDelegateApi delegate;

    public SwanDelegate() {
        init2();
    }

    public static SwanDelegate getInstance() {
        synchronized (SwanDelegate.class) {
            if (instance == null) {
                synchronized (SwanDelegate.class) {
                    if (instance == null) {
                        instance = new SwanDelegate();
                    }
                }
            }
        }
        return instance;
    }

    public static synchronized void init2() {
        VeloceLog.info("SwanDelegate", "init(): init swan delegate impl...");
        // Once a delegate is set, later calls keep it and skip the reflective lookup.
        if (delegate == null) {
            try {
                String delegateClazz = "com.baidu.searchbox.veloce.aiapps.SwanDelegateImpl";
                delegate = (SwanDelegateApi) Class.forName(delegateClazz).newInstance();
            } catch (Throwable ignored) {
                VeloceLog.info("SwanDelegate", "init(): init default swan delegate impl...");
                delegate = new DefaultSwanDelegate();
            }
        }
    }

    public boolean hasCustomDelegate() {
        // Decides by type here, while isDelegateReady asks the delegate itself. Both give false
        // for the default delegate.
        return (delegate != null) && !(delegate instanceof DefaultSwanDelegate);
    }

    public void syncAccount() {
        if (delegate != null) {
            delegate.syncAccount();
        }
    }

    /**
     * True only when the host package reported by VeloceRuntime equals one of four fixed package
     * names. A null host package matches none of them.
     */
    public boolean isLiteHost() {
        String hostPkg = VeloceRuntime.getHostPkg();
        return TextUtils.equals(hostPkg, "com.baidu.searchbox.lite")
                || TextUtils.equals(hostPkg, "com.baidu.browser.apps")
                || TextUtils.equals(hostPkg, "com.baidu.hao123")
                || TextUtils.equals(hostPkg, "com.baidu.gamenow");
    }

    public boolean isDelegateReady() {
        if (delegate != null) {
            return delegate.hasCustomDelegate();
        }
        return false;
    }

    public void checkApsUpdate(Context context, boolean isLogin, ApsUpdateCallback callback) {
        if (delegate != null) {
            delegate.checkApsUpdate(context, isLogin, callback);
        }
    }

    public void loadApsData(Context context, ApsDataCallback callback) {
        if (delegate != null) {
            delegate.loadApsData(context, callback);
        }
    }

    public void syncLoginResult(int result) {
        if (delegate != null) {
            delegate.syncLoginResult(result);
        }
    }

    public void getSwanAppInfo(String apkPath, String broker, String appKey,
                               String scheme, @NonNull IVeloceGetSwanAppInfo callback) {
        if (delegate != null) {
            delegate.getSwanAppInfo(apkPath, broker, appKey, scheme, callback);
        }
    }
}
