package com.baidu.searchbox.veloce.api;

import android.os.RemoteException;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.veloce.pm.IAppInstallCallback;

/**
 * Installs a plugin APK that the host already has on disk into the runtime.
 */
public class VeloceInstaller {
    public static final String TAG = "VeloceInstaller";
    /** The APK held another package than the one asked for. */
    public static final int INSTALL_FAILED_WRONG_PACKAGE = -5;

    private static volatile VeloceInstaller sInstance;

    public static VeloceInstaller getInstance() {
        if (sInstance == null) {
            synchronized (VeloceInstaller.class) {
                if (sInstance == null) {
                    sInstance = new VeloceInstaller();
                }
            }
        }
        return sInstance;
    }

    /**
     * Installs the APK at apkPath; the callback gets VeloceCore's result, or
     * INSTALL_FAILED_WRONG_PACKAGE when the APK is not packageName.
     */
    public void installApk(final String packageName, String apkPath, final IVeloceInstallCallback callback) {
        VeloceCore.getInstance().install(apkPath, 0, new IAppInstallCallback.Stub() {
            @Override
            public void onInstallFinished(int result) throws RemoteException {
                if (result == VeloceCore.INSTALL_SUCCEEDED && !VeloceCore.isAppInstalled(packageName)) {
                    result = INSTALL_FAILED_WRONG_PACKAGE;
                }
                VeloceLog.info(TAG, "installApk " + packageName + " result=" + result);
                if (callback != null) {
                    callback.onInstallFinished(result);
                }
            }
        });
    }
}
