/*
 * Builds statistic events as Bundles of strings and passes them to the host bridge's
 * onStatisticEvent. In the main process an event goes to the host directly. In any other process,
 * statOnMainProcess posts a background task that wraps the event id, package and extra bundle in
 * one Bundle and sends it over IPC as inner_stat_event. Install status, errors and install timing
 * use the fixed event ids 1, 10 and 15. For some events, SwanUtils parses the open source and the
 * app key out of a scheme string.
 */
package com.baidu.searchbox.veloce.api.inner;

import android.os.Bundle;

import androidx.annotation.Keep;

import com.baidu.searchbox.veloce.api.VeloceHostManager;
import com.baidu.searchbox.veloce.api.launch.LaunchManager;
import com.baidu.searchbox.veloce.api.loading.SwanUtils;
import com.baidu.searchbox.veloce.common.utils.NetworkUtils2;
import com.baidu.searchbox.veloce.common.util.ProcessUtils;
import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.searchbox.veloce.interfaces.IVeloceHost;
import com.baidu.veloce.ipc.IpcClient;

@Keep
public class VeloceStatistic {
    public static final String TAG = "VeloceStatistic";

    public static final String METHOD_ADD_INSTALL_EVENT = "add_install_event";

    /**
     * 安装后的统计
     */
    public static void installStatusStat(String packageName, final boolean isSilence, String value) {
        final Bundle bundle = new Bundle();
        bundle.putString("value", value);
        // The silence flag is stored as the string "1" or "0", keeping every extra value a string.
        bundle.putString("is_silence", isSilence ? "1" : "0");
        String networkName = NetworkUtils2.getNetworkName(VeloceRuntime.getHostContext());
        bundle.putString("network", networkName);
        // Source and app key come from the launch scheme LaunchManager currently holds, so they
        // describe whichever launch is recorded when this is called.
        String launchInfo = LaunchManager.getInstance().getLaunchScheme();
        String source = SwanUtils.getSwanOpenSource(launchInfo);
        bundle.putString("source", source);
        String appKey = SwanUtils.getSwanAppKey(launchInfo);
        bundle.putString("appKey", appKey);
        VeloceStatistic.statOnMainProcess(1, packageName, bundle);
    }

    /**
     * 错误统计
     * @param code 错误码
     * @param packageName 包名
     * @param message 错误信息
     */
    public static void statError(int code, String packageName, String message) {
        final Bundle bundle = new Bundle();
        String errorStr = String.valueOf(code);
        bundle.putString("error", errorStr);
        // Example: code 7 with message "timeout" gives error "7" and extra "[7]timeout".
        String extra = "[" + code + "]" + message;
        bundle.putString("extra", extra);
        statOnMainProcess(10, packageName, bundle);
    }

    /**
     * 统计事件
     * @param event 事件 Id
     */
    public static void statEvent(int event, String packageName) {
        // Passes a null extra and calls the host bridge directly without the process check. The
        // event therefore only arrives if a bridge is registered in the calling process.
        statEvent(event, packageName, null);
    }
    
    public static void statInstallTimeEvent(String page, String packageName) {
        final Bundle bundle = new Bundle();
        bundle.putString("page", page);
        // Here the packageName argument itself is parsed as the scheme. The event is reported
        // under a fixed package name rather than packageName.
        String source = SwanUtils.getSwanOpenSource(packageName);
        bundle.putString("source", source);
        String appKey = SwanUtils.getSwanAppKey(packageName);
        bundle.putString("appKey", appKey);
        statOnMainProcess(15, "com.baidu.swan", bundle);
    }

    // 非主进程时通过 IPC 转发到主进程进行统计
    public static void statOnMainProcess(int event, String packageName, Bundle extra) {
        if (ProcessUtils.isMainProcess()) {
            statEvent(event, packageName, extra);
        } else {
            try {
                // The IPC send runs on TaskExecutor, so the caller does not wait for it. The
                // anonymous Runnable captures event, packageName and extra.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bundle hostBtnBundle = new Bundle();
                        hostBtnBundle.putInt("event", event);
                        hostBtnBundle.putString("package", packageName);
                        hostBtnBundle.putBundle("extra", extra);
                        IpcClient.send("inner_stat_event", hostBtnBundle);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    public static void statEvent(int event, String packageName, Bundle extra) {
        // If no host bridge has been registered, the event is dropped without notice.
        IVeloceHost hostBridge = VeloceHostManager.getInstance().getHostBridge();
        if (hostBridge != null) {
            hostBridge.onStatisticEvent(event, packageName, extra);
        }
    }
}
