/*
 * Native-app variant of the API manager, with its own ROM check through the override. In the main
 * process, init also starts the bridge service. startVeloceApp stores an optional callback under
 * the package name. notifyVeloceAppStart later calls it with true, removes it and records
 * statistic 9, so each stored callback fires at most once. The remaining methods pass straight
 * through to the core, directory and lifecycle-registry helpers.
 */
package com.baidu.searchbox.veloce.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.api.inner.VeloceStatistic;
import com.baidu.searchbox.veloce.api.launch.VeloceBridgeService;
import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.interfaces.OnVeloceAppStartCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.client.VeloceAppClientImpl;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry;
import com.baidu.veloce.server.lifecycle.IActivityLifecycle;
import com.baidu.veloce.util.CompatUtils;
import com.baidu.veloce.util.VeloceDirs;

import java.util.HashMap;
import java.util.Map;

/**
 * NA API
 */
@Keep
public class NaApiManager extends BaseApiManager {
    /**
     * Lazily created single instance returned by getInstance.
     */
    public static NaApiManager sInstance;
    /**
     * Pending start callbacks keyed by package name. A second start for the same package replaces
     * the earlier pending callback.
     */
    public Map<String, OnVeloceAppStartCallback> mStartCallbacks = new HashMap<>();

    public static NaApiManager getInstance() {
        synchronized (NaApiManager.class) {
            if (sInstance == null) {
                synchronized (NaApiManager.class) {
                    if (sInstance == null) {
                        sInstance = new NaApiManager();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Because the base class calls this method, init, install and start in the base all use the
     * NA-specific support check.
     */
    @Override
    public boolean isRomSupportVeloce() {
        return VeloceRuntime.isRomSupportNa();
    }

    @Override
    public void initOthers() {
        super.initOthers();

        Context hostContext = VeloceRuntime.getHostContext();

        if (ProcessUtils.isMainProcess()) {
            preloadBridgeService(hostContext);
        }
    }

    /**
     * Starts the bridge service early through CompatUtils from the host context.
     */
    private void preloadBridgeService(Context hostContext) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(hostContext, VeloceBridgeService.class));
        CompatUtils.startServiceSafely(hostContext, intent);
    }

    /**
     * The base launch runs first, so on an unsupported ROM the failure has already been handled;
     * the callback then gets false at once. Otherwise the callback waits in the map until
     * notifyVeloceAppStart. A null callback is never stored.
     */
    public void startVeloceApp(@NonNull Context context, @NonNull String pkgName, String scheme,
                        OnVeloceAppStartCallback callback) {
        super.startVeloceApp(context, pkgName, scheme);
        if (callback != null) {
            if (!isRomSupportVeloce()) {
                callback.onStartResult(false);
                return;
            }
            mStartCallbacks.put(pkgName, callback);
        }
    }

    /**
     * Acts only inside a Veloce process. It finishes that process's activities, then asks the app
     * manager to kill the current pid. Exceptions are printed and swallowed.
     */
    public void closeVeloceApp() {
        if (ProcessUtils.isVeloceProcess()) {
            try {
                VeloceAppClientImpl.getInstance().finishProcessActivities();
                AppManagerClient.getInstance().killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int uninstallPackage(String packageName) {
        return VeloceCore.getInstance().uninstallPackage(packageName);
    }

    public long getVeloceAppCacheSize(String packageName) {
        return VeloceDirs.getPathSize(VeloceRuntime.getHostContext(), packageName);
    }

    public String getAppPkgInCurProcess() {
        return VeloceCore.getInstance().getCurrentProcessPackage();
    }

    /**
     * A null lifecycle callback is ignored instead of being registered.
     */
    public void registerLifecycleCallback(String packageName, IActivityLifecycle lifecycleCallback) {
        if (lifecycleCallback != null) {
            ActivityLifecycleRegistry.registerLifecycle(packageName, lifecycleCallback);
        }

    }

    public void unregisterLifecycleCallback(String packageName, int type) {
        ActivityLifecycleRegistry.unregisterLifecycle(packageName, type);
    }

    public void clearLifecycleCallback(String packageName) {
        ActivityLifecycleRegistry.unregisterAll(packageName);
    }

    // app start with result
    public void notifyVeloceAppStart(String packageName) {
        // Packages with no pending callback are ignored. Statistic 9 marks a confirmed start,
        // pairing with code 8 recorded at launch.
        if (mStartCallbacks != null && mStartCallbacks.containsKey(packageName)) {
            OnVeloceAppStartCallback callback = mStartCallbacks.get(packageName);
            if (callback != null) {
                callback.onStartResult(true);
                mStartCallbacks.remove(packageName);
                VeloceStatistic.statOnMainProcess(9,
                        packageName,null);
            }
        }
    }
}
