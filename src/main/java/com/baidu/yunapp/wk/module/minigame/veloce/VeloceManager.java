package com.baidu.yunapp.wk.module.minigame.veloce;

import android.content.Context;
import android.os.Bundle;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.searchbox.veloce.api.NaApiManager;
import com.baidu.searchbox.veloce.api.VeloceInstaller;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.interfaces.IVeloceHost;
import com.baidu.searchbox.veloce.interfaces.OnVeloceAppStartCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.yunapp.wk.module.minigame.veloce.model.VeloceAppInfo;

import core.common.utils.app.AppContextProvider;

/**
 * The app's side of the in-app plugin runtime: installs a downloaded mini-game APK into it, tells
 * which version is installed, and starts the game there.
 */
public class VeloceManager {
    public static final String TAG = "VeloceManager";

    public interface OnInstallCallback {
        /**
         * @param appInfo the installed game, null when the install failed
         */
        void onResult(VeloceAppInfo appInfo, boolean isSuccess);
    }

    public interface OnStartCallback {
        void onResult(boolean result);
    }

    /** Set once the runtime's API was initialised with this app as its host. */
    static boolean sInitialized;

    private VeloceManager() {
    }

    private static synchronized Context core() {
        Context context = AppContextProvider.getContext();
        if (!sInitialized) {
            sInitialized = true;
            NaApiManager.getInstance().init(context, new Host());
        }
        return context;
    }

    /**
     * Installs the APK in the background; the callback runs on a background thread.
     */
    public static void installApp(final String pkg, String versionName, int versionCode, String apkPath,
            final OnInstallCallback callback) {
        core();
        LogHelper.d(TAG, "installApp() pkg = %s, version = %s (%d), apk = %s", pkg, versionName,
                versionCode, apkPath);
        VeloceInstaller.getInstance().installApk(pkg, apkPath, new IVeloceInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int result) {
                VeloceAppInfo info = result == VeloceCore.INSTALL_SUCCEEDED ? getInstalledApp(pkg) : null;
                LogHelper.d(TAG, "installApp() pkg = %s, result = %d", pkg, result);
                if (callback != null) {
                    callback.onResult(info, info != null);
                }
            }
        });
    }

    /**
     * @return the installed game, or null when it is not installed
     */
    public static VeloceAppInfo getInstalledApp(String pkg) {
        Context context = core();
        VeloceAppInfo2 app = PackageDatabase.getInstance().getAppInfo(context, pkg);
        if (app == null || app.state != VeloceAppInfo2.InstallState.INSTALLED) {
            return null;
        }
        VeloceAppInfo info = new VeloceAppInfo();
        info.pkgName = app.packageName;
        info.versionName = app.versionName;
        info.versionCode = app.versionCode;
        return info;
    }

    /**
     * Starts the installed game; the callback tells whether its first screen was started.
     */
    public static void startApp(String pkg, final OnStartCallback callback) {
        NaApiManager.getInstance().startVeloceApp(core(), pkg, null, new OnVeloceAppStartCallback() {
            @Override
            public void onStartResult(boolean started) {
                if (callback != null) {
                    callback.onResult(started);
                }
            }
        });
    }

    /** The app as the runtime's host: the runtime's statistic events go to the app's log. */
    private static class Host implements IVeloceHost {
        @Override
        public void onStatisticEvent(int event, String packageName, Bundle extra) {
            LogHelper.d(TAG, "onStatisticEvent() event = %d, pkg = %s, extra = %s", event, packageName, extra);
        }
    }
}
