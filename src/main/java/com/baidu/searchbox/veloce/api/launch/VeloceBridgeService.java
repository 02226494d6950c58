/*
 * Runs background work requested through startService intents: install, launch, runtime preload,
 * storage cleanup and storing the size threshold. onStartCommand dispatches each request by its
 * action. Work that needs VeloceCore is done at once when the core is ready. Otherwise it is
 * queued as a Handler message and re-posted every 200 ms, with retryCount, shared by
 * onStartCommand and the handler, as the retry budget. Install requests may carry a binder in a
 * nested bundle, which becomes an IVeloceInstallCallback. scheduleUnusedAppCleanup starts the
 * cleanup action at most once per day, using a timestamp kept in VeloceIpcPrefs.
 */
package com.baidu.searchbox.veloce.api.launch;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.baidu.searchbox.veloce.api.VeloceInstaller;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.install.IVeloceInstallCallback;
import com.baidu.veloce.ipc.VeloceIpcPrefs;
import com.baidu.veloce.storage.VeloceStorageManager;
import com.baidu.veloce.util.CompatUtils;

/**
 *
 * 用于纯后台启动安装/卸载等任务;
 *
 */
public class VeloceBridgeService extends Service {

    public static final boolean DEBUG = VeloceCommonConfig.DEBUG;

    /**
     * Retries left for messages waiting on VeloceCore. The handler resets it to 10 after it
     * handles a message and also when the budget runs out.
     */
    public int retryCount = 10;

    public static int getRetryCount(VeloceBridgeService instance) {
        return instance.retryCount;
    }

    public static int setRetryCount(VeloceBridgeService instance, int count) {
        instance.retryCount = count;
        return instance.retryCount;
    }

    /**
     * Returns the value from before the decrement, as postfix -- does. The handler ignores the
     * result.
     */
    public static int decrementRetryCount(VeloceBridgeService instance) {
        return instance.retryCount--;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dispatch by what: 1 launches the app named in the Intent held in obj, and 3 starts the
     * preload service. Any other value, including the 2 posted by the cleanup action, removes
     * expired apps and trims storage to the size threshold.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (VeloceCore.getInstance().isReady()) {
                switch (msg.what) {
                    case 1: {
                        Intent intent = (Intent) msg.obj;
                        if (intent != null) {
                            String packageName = intent.getStringExtra("pkg");
                            String swanScheme = intent.getStringExtra("veloce_swan_scheme");
                            LaunchManager.getInstance().launchAppAfterReady(VeloceBridgeService.this, packageName, swanScheme);
                        }
                        break;
                    }
                    case 3: {
                        if (VeloceCore.isAppInstalled("com.baidu.swan")) {
                            Intent intent = new Intent();
                            intent.setPackage("com.baidu.swan");
                            intent.setAction("com.baidu.veloce.preload_app");
                            VeloceBridgeService.this.startService(intent);
                        }
                        break;
                    }
                    default: {
                        VeloceStorageManager.getInstance().uninstallExpiredApps(VeloceBridgeService.this);
                        VeloceStorageManager.getInstance().trimToSizeThreshold(VeloceBridgeService.this);
                        break;
                    }
                }

                // A completed dispatch restores the full retry budget for later messages.
                setRetryCount(VeloceBridgeService.this, 10);
            } else {
                // When the budget is used up, the message is dropped and the budget reset. With a
                // single message pending this allows about ten 200 ms waits, roughly two seconds.
                if (getRetryCount(VeloceBridgeService.this) <= 0) {
                    setRetryCount(VeloceBridgeService.this, 10);
                    return;
                }

                Message newMessage = obtainMessage();
                // The Looper recycles the original message after handleMessage returns, so its
                // what and obj are copied into a new message before it is re-posted.
                newMessage.copyFrom(msg);
                sendMessageDelayed(newMessage, 200);

                decrementRetryCount(VeloceBridgeService.this);
            }
            super.handleMessage(msg);
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("delete_unused_veloce_app".equals(intent.getAction())) {
                if (DEBUG) {
                    Log.i("VeloceBridgeService", "Begin to delete unused veloce app");
                }

                if (VeloceCore.getInstance().isReady()) {
                    VeloceStorageManager.getInstance().uninstallExpiredApps(this);
                    VeloceStorageManager.getInstance().trimToSizeThreshold(this);
                } else {
                    /** 目前VeloceBridgeService依赖VeloceAPI初始化完成后，才能正式运行，所以这里做一个消息延迟处理 */
                    Message message = messageHandler.obtainMessage(2);
                    // What 2 reaches the handler's default branch, which makes the same two
                    // cleanup calls once the core is ready.
                    messageHandler.sendMessageDelayed(message, 200);
                    retryCount--;
                }

            } else if ("com.baidu.veloce.sync_size_threshold".equals(intent.getAction())) {
                // Defaults to 200 when the extra is absent. The value is only stored in
                // VeloceIpcPrefs under the same key.
                int size = intent.getIntExtra("velove_dir_size_threshold", 200);
                VeloceLog.info("VeloceBridgeService", "veloce dir threshold: " + size);
                VeloceIpcPrefs.putInt("velove_dir_size_threshold", size);

            } else if ("com.baidu.veloce.install_veloce_app".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("pkg");
                if (!TextUtils.isEmpty(packageName)) {
                    VeloceLog.debug("VeloceBridgeService", "VeloceBridgeService:onStartCommand():instalApp package="
                            + packageName);

                    // The callback is null when the intent carries no callback binder, and it is
                    // passed on unchanged.
                    IVeloceInstallCallback callback = getInstallCallback(intent);
                    VeloceInstallManager.getInstance().installApp(this, packageName, callback);
                }

            } else if ("com.baidu.veloce.preload_swan_runtime".equals(intent.getAction())) {
                // Routing through the handler makes the preload wait for core readiness. The
                // preload service is then started only if its target package is installed.
                Message message = messageHandler.obtainMessage(3);
                messageHandler.sendMessage(message);

            } else if ("com.baidu.veloce.install_direct".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("pkg");
                String apkPath = intent.getStringExtra("apk_filepath");
                // Both package name and APK path are required; without either, the request is
                // ignored.
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apkPath)) {
                    VeloceLog.debug("VeloceBridgeService", "instalApp package=" + packageName + " apkPath=" + apkPath);

                    IVeloceInstallCallback callback = getInstallCallback(intent);
                    VeloceInstaller.getInstance().installApk(packageName, apkPath, callback);
                }

            } else if ("com.baidu.veloce.LAUNCH_VELOCE_APP".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("pkg");
                String swanScheme = intent.getStringExtra("veloce_swan_scheme");
                if (!TextUtils.isEmpty(packageName)) {
                    if (VeloceCore.getInstance().isReady()) {
                        VeloceLog.debug("VeloceBridgeService", "Veloce is Ready(), launchVeloceApp: "
                                + "package=" + packageName
                                + " swanScheme=" + swanScheme);

                        LaunchManager.getInstance().launchApp(this, packageName, swanScheme);
                    } else {
                        /** 目前VeloceBridgeService依赖VeloceAPI初始化完成后，才能正式运行，所以这里做一个消息延迟处理 */
                        VeloceLog.debug("VeloceBridgeService", "Veloce is not Ready()! " +
                                "post delay 200ms, wait for veloce ready...");
                        Message message = messageHandler.obtainMessage(1);
                        // The whole intent is kept in obj so the handler can read pkg and
                        // veloce_swan_scheme again. Once the core is ready, the handler calls
                        // launchAppAfterReady instead of launchApp.
                        message.obj = intent;
                        messageHandler.sendMessageDelayed(message, 200);
                        retryCount--;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean isCleanupDue(Context context) {
        long lastCleanupTime = VeloceIpcPrefs.getLong(
                "last_start_veloce_service_time", 0L);
        // Example: a missing timestamp reads as 0, so the difference equals the current time and
        // cleanup is due on the first run. After that it is due again once a full day has passed.
        return (System.currentTimeMillis() - lastCleanupTime) >= AlarmManager.INTERVAL_DAY;
    }

    private IVeloceInstallCallback getInstallCallback(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("install_callback");
            if (bundle != null) {
                // The binder sits in the nested bundle under the same key that the bundle has in
                // the intent.
                IBinder binder = bundle.getBinder("install_callback");
                if (binder != null) {
                    return IVeloceInstallCallback.Stub.asInterface(binder);
                }
            }
        }
        return null;
    }

    public static void scheduleUnusedAppCleanup(Context context) {
        if (isCleanupDue(context)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, VeloceBridgeService.class));
            intent.setAction("delete_unused_veloce_app");
            CompatUtils.startServiceSafely(context, intent);

            // The timestamp is written after the start call returns, so the next attempt waits
            // another day.
            VeloceIpcPrefs.putLong("last_start_veloce_service_time", System.currentTimeMillis());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }
}
