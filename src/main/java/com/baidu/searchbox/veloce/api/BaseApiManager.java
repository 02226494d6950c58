/*
 * Sets up and drives the Veloce runtime for the host app. init checks ROM support and records the
 * host context. In the main or Veloce process it then wires the host bridge and core callback,
 * initializes the core and runs initOthers, which subclasses extend. Install and start requests
 * check ROM support first and initialize the core lazily if init was skipped in that process.
 * Start then records a launch statistic, shows loading, syncs the account and hands off to the
 * launch manager, while package queries pass straight through to the app manager client.
 */
package com.baidu.searchbox.veloce.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.baidu.searchbox.veloce.api.inner.SwanDelegate;
import com.baidu.searchbox.veloce.api.inner.VeloceStatistic;
import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.searchbox.veloce.api.loading.LoadingManager2;
import com.baidu.searchbox.veloce.api.loading.SwanUtils;
import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.interfaces.IVeloceHost;
import com.baidu.searchbox.veloce.interfaces.IVeloceHostLite;
import com.baidu.searchbox.veloce.interfaces.download.OnVeloceAppInstallCallback;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.art.dex2oat.Dex2oatSupport;
import com.baidu.veloce.natives.ArtDex2oatExecutor;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.util.HiddenApiBypass;

import java.util.List;

@Keep
public abstract class BaseApiManager {

    public static final String TAG = "BaseApiManager";


    public static boolean isVeloceAppInstalled(String pkgName) {
        return VeloceCore.isAppInstalled(pkgName);
    }

    /**
     * An unsupported ROM returns before anything, so not even the host context is recorded.
     * Processes other than the main and Veloce ones only get the host context; bridge wiring, core
     * init and initOthers are skipped there.
     */
    public void init(Context hostContext, IVeloceHost host) {
        if (!isRomSupportVeloce()) return;

        VeloceRuntime.initHostContext(hostContext);

        if (ProcessUtils.isVeloceProcess() || ProcessUtils.isMainProcess()) {
            initOnAllProcess(hostContext, host);
            initOthers();
        }
    }

    /**
     * The host bridge and core callback are set before VeloceCore.init runs, so both are in place
     * during core initialization.
     */
    public void initOnAllProcess(Context hostContext, IVeloceHost host) {
        VeloceHostManager.getInstance().setHostBridge(host);

        VeloceCore.getInstance().setCallback(new VeloceCoreCallback());

        HiddenApiBypass.getExemptionStatus();

        initVeloceCore(hostContext);
    }

    public void initVeloceCore(Context hostContext) {
        VeloceCore.getInstance().init(hostContext);
    }

    /**
     * Reads the context stored by init, so it must run after VeloceRuntime.initHostContext. Only
     * the Veloce process gets a WebView data directory suffix.
     */
    public void initOthers() {
        Context hostContext = VeloceRuntime.getHostContext();
        if (ProcessUtils.isVeloceProcess()) {
            setWebViewDataDirSuffix(hostContext);
        }

    }

    /**
     * An unsupported ROM, empty package name or empty URL shows a toast and reports
     * onInstallFinished(0). Any exception below also reports 0, so the callback is answered on
     * every failure path seen here.
     */
    public void installVeloceApp(Context context, String pkgName, String dwnUrl,
                          boolean option, OnVeloceAppInstallCallback callback) {
        try {
            if (!isRomSupportVeloce() || TextUtils.isEmpty(pkgName)
                    || TextUtils.isEmpty(dwnUrl)) {
                if (null != callback) {
                    callback.onInstallFinished(0);
                }
                Toast.makeText(context, "您的手机暂不支持该功能", Toast.LENGTH_LONG).show();
                return;
            }

            // Covers callers that never ran init in this process: the core is initialized with the
            // caller's context before installing.
            if (!VeloceCore.getInstance().isInitialized()) {
                initVeloceCore(context);
            }

            VeloceInstaller.getInstance().install(context, pkgName, dwnUrl, option, callback);
        } catch (Exception e) {
            try {
                if (null != callback) {
                    callback.onInstallFinished(0);
                }
            } catch (Exception ex) {
                VeloceLog.error(TAG, e.toString());
            }
        }
    }

    public boolean isRomSupportVeloce() {
        return VeloceRuntime.isRomSupportVeloce();
    }

    /**
     * A host bridge that implements IVeloceHostLite handles the unsupported case itself; otherwise
     * a toast is shown. Either way error 4000 is recorded together with the SDK level.
     */
    public void processRomNotSupport(Context context, String scheme) {
        IVeloceHost hostBridge = VeloceHostManager.getInstance().getHostBridge();
        if (hostBridge instanceof IVeloceHostLite) {
            ((IVeloceHostLite)hostBridge).processRomNotSupport(context, scheme);
        } else {
            Toast.makeText(context, "您的手机暂不支持该功能", Toast.LENGTH_LONG).show();
        }
        VeloceStatistic.statError(4000,
                "com.baidu.swan", "Rom=" + Build.VERSION.SDK_INT + " not support!");
    }

    /**
     * Runs in order: optional dex2oat pre-optimization, a launch statistic (code 8), the loading
     * UI, lazy core init, account sync, then the launch.
     */
    public void startVeloceApp(Context context, String pkgName, String scheme) {
        if (!isRomSupportVeloce()) {
            processRomNotSupport(context, scheme);
            return;
        }

        // dex2oat preopt
        if (Dex2oatSupport.isSupported()) {
            ArtDex2oatExecutor.preOptAsync(pkgName);
        }

        // A non-empty scheme keys the statistic by the app key taken from the scheme instead of by
        // the package name.
        if (!TextUtils.isEmpty(scheme)) {
            VeloceStatistic.statOnMainProcess(8,
                    SwanUtils.getSwanAppKey(scheme), null);
        } else {
            VeloceStatistic.statOnMainProcess(8,
                    pkgName, null);
        }
        LoadingManager2.showLoading(context,pkgName,scheme);

        if (!VeloceCore.getInstance().isInitialized()) {
            initVeloceCore(context);
        }

        SwanDelegate.getInstance().syncAccount();
        LaunchManager.getInstance().launch(context, pkgName, scheme);
    }

    /**
     * From Android P, WebView data directories must differ per process, and the suffix must be set
     * before any WebView is created there. That is why it runs during init, using the process
     * name. Failures are logged only in debug builds.
     */
    private void setWebViewDataDirSuffix(Context context) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix(ProcessUtils.getProcessName(context));
            } catch (Exception e) {
                if (VeloceCommonConfig.DEBUG) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return AppManagerClient.getInstance().getInstalledPackages(flags);

    }

    public PackageInfo getPackageInfo(String pkg, int flags){
        return AppManagerClient.getInstance().getPackageInfo(pkg,flags);
    }
}
