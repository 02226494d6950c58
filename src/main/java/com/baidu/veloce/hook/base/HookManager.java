/*
 * A process-wide singleton that creates hooks, installs them and keeps those that installed.
 * installAll builds each hook with the same context and hands it to installHook. installHook calls
 * install and adds the hook to the list only when no Throwable escapes, so one failing hook is
 * logged and the rest still install. Calls run in the order written, and later groups are gated on
 * the running API level, so older devices get a shorter list. Nothing here uninstalls a hook or
 * guards against calling installAll twice.
 */
package com.baidu.veloce.hook.base;

import android.content.Context;
import android.os.Build;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.hook.AppCallbackHook;
import com.baidu.veloce.hook.service.AccountServiceHook;
import com.baidu.veloce.hook.service.ActivityTaskHook;
import com.baidu.veloce.hook.service.AlarmServiceHook;
import com.baidu.veloce.hook.service.AppOpsServiceHook;
import com.baidu.veloce.hook.service.ClipboardServiceHook;
import com.baidu.veloce.hook.service.DropBoxServiceHook;
import com.baidu.veloce.hook.service.InputMethodServiceHook;
import com.baidu.veloce.hook.service.JobSchedulerServiceHook;
import com.baidu.veloce.hook.service.LocationServiceHook;
import com.baidu.veloce.hook.service.NetworkStatsServiceHook;
import com.baidu.veloce.hook.service.OrientationRecorder;
import com.baidu.veloce.hook.service.SearchServiceHook;
import com.baidu.veloce.hook.service.ShortcutServiceHook;
import com.baidu.veloce.hook.service.SmsServiceHook;
import com.baidu.veloce.hook.service.StorageServiceHook;
import com.baidu.veloce.hook.service.SubscriptionServiceHook;
import com.baidu.veloce.hook.service.TrustServiceHook;
import com.baidu.veloce.hook.service.UsageStatsServiceHook;
import com.baidu.veloce.hook.service.UserServiceHook;
import com.baidu.veloce.hook.service.VibratorServiceHook;
import com.baidu.veloce.hook.service.WifiServiceHook;
import com.baidu.veloce.hook.service.WindowServiceHook;
import com.baidu.veloce.hook.proxy.ProxyHookInstaller;

import java.util.ArrayList;
import java.util.List;

public class HookManager {

    /**
     * Hooks whose install returned normally, in install order; additions lock on the list itself.
     */
    public List<BaseHook> hooks = new ArrayList<BaseHook>();

    private HookManager() {

    }

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first initialized, which the
     * class-loading rules do lazily and once.
     */
    public static HookManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The hook is recorded only after install returns, so a hook that throws partway is neither
     * listed nor retried. Any Throwable, Errors included, is caught, and only its message is
     * logged.
     */
    public void installHook(BaseHook hook) {
        try {
            hook.install();
            synchronized (hooks) {
                hooks.add(hook);
            }
        } catch (Throwable e) {
            VeloceLog.e("HookManager", String.format("installHook error: %s", e.getMessage()));
        }
    }

    /**
     * Each hook is constructed here before install, so its constructor, which builds its method
     * registry, runs even when install then fails. Example: on API 28 the blocks from
     * JELLY_BEAN_MR1 through O all run, and the Q block does not, so ActivityTaskHook is left out.
     */
    public final void installAll(Context context) {
        installHook(new ProxyHookInstaller(context));
        installHook(new com.baidu.veloce.hook.proxy.ActivityManagerProxyHook(context));
        installHook(new AppCallbackHook(context));
        installHook(new WindowServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.PowerServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.ConnectivityServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.NetworkManagementServiceHook(context));
        installHook(new com.baidu.veloce.hook.proxy.NotificationProxyHook(context));
        installHook(new com.baidu.veloce.hook.service.StatusBarServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.PackageServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.TelephonyServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.TelephonyRegistryHook(context));
        installHook(new com.baidu.veloce.hook.service.TelecomServiceHook(context));
        installHook(new com.baidu.veloce.hook.service.DeviceIdServiceHook(context));
        installHook(new SubscriptionServiceHook(context));
        installHook(new SmsServiceHook(context));
        installHook(new DropBoxServiceHook(context));
        installHook(new com.baidu.veloce.hook.proxy.ContentProviderProxyHook(context));
        installHook(new AccountServiceHook(context));
        installHook(new OrientationRecorder(context));
        // The version blocks are cumulative, not exclusive: a device runs every block whose level
        // it meets, in the order written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            installHook(new UserServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            installHook(new VibratorServiceHook(context));
            installHook(new InputMethodServiceHook(context));
            installHook(new WifiServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            installHook(new AppOpsServiceHook(context));
            installHook(new AlarmServiceHook(context));
            installHook(new ClipboardServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            installHook(new LocationServiceHook(context));
            installHook(new NetworkStatsServiceHook(context));
            installHook(new TrustServiceHook(context));
            installHook(new com.baidu.veloce.hook.proxy.ActivityThreadProxyHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            installHook(new JobSchedulerServiceHook(context));
            installHook(new UsageStatsServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            installHook(new SearchServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installHook(new StorageServiceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installHook(new ShortcutServiceHook(context));
        }

        // ActivityTaskHook is installed only on Q and later; its install looks up the class it
        // patches by name at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            installHook(new ActivityTaskHook(context));
        }
    }
    /**
     * Lazily initialized holder for the singleton; see getInstance.
     */
    public static class InstanceHolder {
        public static HookManager INSTANCE = new HookManager();
    }

}
