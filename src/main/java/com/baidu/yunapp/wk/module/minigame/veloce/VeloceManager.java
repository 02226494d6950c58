package com.baidu.yunapp.wk.module.minigame.veloce;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.searchbox.veloce.api.VeloceInstaller;
import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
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

    private VeloceManager() {
    }

    private static Context core() {
        Context context = AppContextProvider.getContext();
        if (!VeloceCore.getInstance().isInitialized()) {
            VeloceCore.getInstance().init(context);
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
    public static void startApp(String pkg, OnStartCallback callback) {
        boolean started = LaunchManager.getInstance().launchApp(core(), pkg, null);
        if (callback != null) {
            callback.onResult(started);
        }
    }
}
