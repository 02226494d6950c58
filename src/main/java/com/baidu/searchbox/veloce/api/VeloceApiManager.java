/*
 * Swan-focused variant of the API manager: launching, installing, version lookup, preloading and
 * IPC all target the com.baidu.swan package. In a Veloce process, init also runs
 * AppProcessInitializer. It tracks whether the Swan IPC channel is ready. Until notifySwanIpcReady
 * is called, invokeSwan returns error 5001 and registered listeners are queued; after that,
 * invokeSwan goes through and new listeners are called immediately. Update checks can preload Swan
 * when an update is needed and the core is already initialized.
 */
package com.baidu.searchbox.veloce.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.baidu.searchbox.veloce.api.inner.SwanDelegate;
import com.baidu.searchbox.veloce.api.launch.InstallFileUtils;
import com.baidu.searchbox.veloce.api.launch.VeloceBridgeService;
import com.baidu.searchbox.veloce.api.loading.LoadingManager2;
import com.baidu.searchbox.veloce.api.loading.SwanUtils;
import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.db.PackageDatabase;
import com.baidu.searchbox.veloce.common.db.VeloceAppInfo2;
import com.baidu.searchbox.veloce.interfaces.IVeloceGetSwanAppInfo;
import com.baidu.searchbox.veloce.interfaces.OnSwanListener;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.searchbox.veloce.interfaces.update.ApsUpdateCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.art.dex2oat.Dex2oatSupport;
import com.baidu.veloce.ipc.IpcClient;
import com.baidu.veloce.natives.ArtDex2oatExecutor;
import com.baidu.veloce.util.CompatUtils;
import com.baidu.veloce.util.VeloceDirs;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VeloceApiManager extends BaseApiManager {
    /**
     * Copied from the common config once, when the class loads.
     */
    public static boolean DEBUG = VeloceCommonConfig.DEBUG;
    public static final String TAG = "VeloceApiManager";

    /**
     * Returned by getSwanVersion when no usable version is stored.
     */
    public static final String SWAN_ILLEGAL_VERSION = "0.0.0";
    public static VeloceApiManager sInstance;

    /**
     * Set only by notifySwanIpcReady and never cleared. It gates invokeSwan and decides whether
     * registerSwanListener queues or calls back.
     */
    public boolean mIsSwanIpcReady;
    /**
     * Listeners waiting for IPC readiness, emptied once notifySwanIpcReady has called them.
     */
    public List<OnSwanListener> mSwanListeners = new ArrayList<>();

    public static VeloceApiManager getInstance() {
        synchronized (VeloceApiManager.class) {
            if (sInstance == null) {
                synchronized (VeloceApiManager.class) {
                    if (sInstance == null) {
                        sInstance = new VeloceApiManager();
                    }
                }
            }
        }
        return sInstance;
    }

    @Override
    public void initOthers() {
        super.initOthers();

        if (ProcessUtils.isVeloceProcess()) {
            AppProcessInitializer.init();
        }
    }

    /**
     * Falls back to 0.0.0 when the package database has no Swan record or its version string is
     * empty.
     */
    public String getSwanVersion(Context context) {
        String swanVersion = SWAN_ILLEGAL_VERSION;
        VeloceAppInfo2 pmInfo = PackageDatabase.getInstance().getAppInfo(context,
                "com.baidu.swan");

        if (pmInfo != null) {
            String version = pmInfo.getVersion();
            if (!TextUtils.isEmpty(version)) {
                swanVersion = version;
            }
        }

        return swanVersion;
    }

    public void getSwanAppInfo(String appId, String appKey, String version, String extra,
                               @NonNull IVeloceGetSwanAppInfo callback) {
        SwanDelegate.getInstance().getSwanAppInfo(appId, appKey, version, extra, callback);
    }


    public boolean isVeloceAppExist(Context context, String veloceAppPkg) {
        return PackageDatabase.getInstance().isAppExist(context, veloceAppPkg);
    }

    /**
     * Launches without the loading UI.
     */
    public void launchSwanApp(Context context, String swanSheme) {
        launchSwanApp(context, swanSheme, false);
    }

    public void launchSwanApp(Context context, String swanSheme, boolean showLoading) {
        if (!isRomSupportVeloce()) {
            processRomNotSupport(context, swanSheme);
            return;
        }

        // Set before startVeloceApp so the flag is already in effect when that method calls
        // LoadingManager2.showLoading. The scheme is passed unchanged.
        LoadingManager2.setShowLoading(showLoading);
        startVeloceApp(context, "com.baidu.swan", swanSheme);
    }

    /**
     * Unlike launchSwanApp, this cleans the scheme through processSwanScheme and leaves the
     * loading flag as it was.
     */
    public void startSwanApp(Context context, String swanSheme) {
        if (!isRomSupportVeloce()) {
            processRomNotSupport(context, swanSheme);
            return;
        }

        String pureSwanSheme = SwanUtils.processSwanScheme(swanSheme);
        startVeloceApp(context, "com.baidu.swan", pureSwanSheme);
    }

    public void setDownloadCacheDir(Context context, String saveDir) {
        InstallFileUtils.setCustomCacheDir(context, saveDir);
    }

    public void installSwanApp(Context context, String dwnUrl, boolean option,
                               OnVeloceAppInstallCallback callback) {
        installVeloceApp(context, "com.baidu.swan", dwnUrl, option, callback);
    }

    /**
     * Only onNeedUpdate acts, and only when isPreLoadSwan is true and the core is already
     * initialized. This path never initializes the core itself.
     */
    public void checkUpdateAndPreload(Context context, boolean background, boolean isPreLoadSwan) {
        if (!isRomSupportVeloce()) return;

        SwanDelegate.getInstance().checkApsUpdate(context, background, new ApsUpdateCallback() {
            @Override
            public void onNoUpdateInfo() {

            }

            @Override
            public void onNoNeedUpdate() {

            }

            @Override
            public void onNeedUpdate() {
                if (!isPreLoadSwan) {
                    return;
                }

                if (VeloceCore.getInstance().isInitialized()) {
                    SwanUtils.preloadSwanOnUiThread(context);
                }
            }

            @Override
            public void onUpdateFailed() {

            }
        });
    }

    /**
     * Before IPC readiness, it returns the error bundle for 5001 without contacting Swan.
     */
    public Bundle invokeSwan(String methodName, Bundle bundle) {
        if (mIsSwanIpcReady) {
            return IpcClient.invoke("com.baidu.swan", methodName, bundle);
        }
        return IpcClient.errorResult(5001);
    }

    /**
     * Steps in order: dex2oat pre-optimization when supported, Zeus symlinks when the host has the
     * Sailor kernel, account sync, then starting the bridge service with the preload action.
     */
    public void preloadSwan(Context context) {
        if (!isRomSupportVeloce()) return;

        if (Dex2oatSupport.isSupported()) {
            ArtDex2oatExecutor.preOptAsync("com.baidu.swan");
        }

        if (VeloceHostManager.doHostHaveSailorKernel()) {
            VeloceDirs.createZeusSymlinks(context);
        }
        SwanDelegate.getInstance().syncAccount();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, VeloceBridgeService.class));
        intent.setAction("com.baidu.veloce.preload_swan_runtime");
        CompatUtils.startServiceSafely(context, intent);
    }

    public void notifyLoginStatusChanged() {
        SwanDelegate.getInstance().syncAccount();
    }

    public void checkPluginAndDeleteUnusedApp(Context context) {
        VeloceBridgeService.scheduleUnusedAppCleanup(context);
    }

    /**
     * A null listener is dropped. Once IPC is ready, the listener is called at once and not
     * stored.
     */
    public void registerSwanListener(OnSwanListener listener) {
        if (listener == null) {
            return;
        }

        if (mIsSwanIpcReady) {
            listener.onSwanIpcReady();
            return;
        }

        if (mSwanListeners == null) {
            mSwanListeners = new ArrayList<>();
        }

        mSwanListeners.add(listener);
    }

    /**
     * The flag is set before the loop, so a listener registered from inside a callback is called
     * directly and never added to the list being iterated. Clearing the list afterwards ensures
     * each queued listener fires once.
     */
    public void notifySwanIpcReady() {
        mIsSwanIpcReady = true;
        if (mSwanListeners == null) {
            return;
        }

        for (OnSwanListener listener : mSwanListeners) {
            listener.onSwanIpcReady();
        }

        mSwanListeners.clear();
    }
}
