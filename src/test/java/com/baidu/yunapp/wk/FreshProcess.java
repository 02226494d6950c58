package com.baidu.yunapp.wk;

import app.common.TaskScheduler;
import app.common.TokenManager;
import app.download.DownloadDispatcher;
import app.stats.StatsFlusher;

import com.baidu.gamebox.api.GameBoxManager;
import com.baidu.gamebox.module.ad.AdManager;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudphone.CloudPhoneRunningActivity;
import com.baidu.gamebox.module.cloudphone.DeviceManager;
import com.baidu.gamebox.module.hardware.HardwareManager;
import com.baidu.gamebox.module.member.MemberManager;
import com.baidu.gamebox.module.pass.AuthManager;
import com.baidu.gamebox.module.videorecorder.RecordShareManager;
import androidx.core.content.FileProvider;

import com.baidu.gamebox.module.download.DownloadHelper;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.event.EventCenter;
import com.daldato.optimizer.packages.PackageMonitor;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.ServiceLocator;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDatabase;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.AppInstaller;
import com.baidu.gamebooster.boosterui.api.BoosterUI;
import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.yunapp.wk.module.passport.BDPassportPubApi;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.playsdk.PlaySDKManager;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;
import com.nuomi.pay.NuomiCashier;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.HomeModuleManager;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;
import com.baidu.yunapp.wk.module.game.fragment.GameDetailManager;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunjiasu.tornadosdk.Tornado;
import com.baidu.yunjiasu.tornadosdk.TrdRuntime;

import core.common.utils.app.AppContextProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Robolectric keeps the app's own static state from one test to the next, where a device starts
 * each process without it: this drops what the app holds in memory, as a new process would.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    /**
     * The end of a test that showed the home's modules: their screens' callbacks go, so that a home
     * load still running posts no bind of those screens into the start of the next test.
     */
    public static void end() {
        HomeModuleManager.INSTANCE.getDataResult().clear();
    }

    public static void start() throws Exception {
        clearMap(HomeModuleManager.INSTANCE, "modules");
        clearMap(HomeModuleManager.INSTANCE, "apps");
        HomeModuleManager.INSTANCE.getDataResult().clear();
        clearMap(HomeDataManager.INSTANCE, "games");
        set(HomeDataManager.INSTANCE, "loaded", false);
        set(null, NetConfig.class, "sConfig", null);
        set(null, NetConfig.class, "sNextRefresh", 0L);
        set(null, WKGameManager.class, "sInstance", null);
        set(null, GameDetailManager.class, "sInstance", null);
        set(null, app.update.util.UpdateManager.class, "sInstance", null);
        set(null, com.daldato.appupdate.UpdateAgent.class, "sInstance", null);
        com.baidu.gamebox.module.update.UpdateManager.getInstance().reset();
        set(null, app.feedback.NotifyScheduler.class, "instance", null);
        set(null, feedback.provider.TopicNotifier.class, "instance", null);
        SapiAccountManager.getInstance().setSession(null);
        set(null, DownloadDispatcher.class, "instance", null);
        set(null, BDPassportPubApi.class, "sInstance", null);
        SingletonHolder.APPLICATION = null;
        set(null, ClickUtil.class, "sLastClickTime", 0L);
        set(null, StatsFlusher.class, "sInstance", null);
        set(null, TokenManager.class, "sInstance", null);
        set(null, TaskScheduler.class, "sHandler", null);
        // The cloud game session's managers, and the player SDK's loaded library.
        for (Class<?> type : new Class<?>[]{GameManager.class, DeviceManager.class, MemberManager.class,
                AuthManager.class, AdManager.class, HardwareManager.class, RecordShareManager.class}) {
            set(null, type, "sInstance", null);
        }
        CloudPhoneRunningActivity.sIsNetworkAPNWarned = false;
        GameBoxManager.setGamePlayHandler(null);
        GameBoxManager.setGameAdHandler(null);
        GameBoxManager.setGameQueueHandler(null);
        // The queue: the server client, and the app's queue state with its countdown.
        set(null, QueueManager.class, "sInstance", null);
        if (GameQueueManager.sCountDownTimer != null) {
            GameQueueManager.sCountDownTimer.cancel();
            GameQueueManager.sCountDownTimer = null;
        }
        GameQueueManager.sQueueStatusInfo = null;
        GameQueueManager.sJoinQueueInfo = null;
        GameQueueManager.sQueueBar = null;
        GameQueueManager.sCallbackList.clear();
        GameQueueManager.sContext = AppContextProvider.getAppContext();
        PlaySDKManager.getInstance().isInit = false;
        set(null, VipMemberManager.class, "sInstance", null);
        NuomiCashier.setPaidForTest(false);
        // The ad SDK's test fills, and the page the app's ads last had.
        TTAdNative.fillFullScreenVideos(0);
        set(null, CsjConfig.class, "lastContext", null);
        DeviceUtils.setDebugCUID(null);
        set(null, DownloadManager.class, "sInstance", null);
        set(null, DownloadHelper.class, "sInited", false);
        set(EventCenter.getInstance(), "packageReceiver", null);
        ((List<?>) field(EventCenter.class, "listeners").get(EventCenter.getInstance())).clear();
        ((List<?>) field(PackageMonitor.class, "listeners").get(PackageMonitor.getInstance())).clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // The booster: its engine, repository, database, downloader, installer, backend, UI hooks, VPN state.
        set(null, BoosterCore.class, "instance", null);
        set(null, ServiceLocator.class, "boosterAppRepository", null);
        set(null, AppDatabase.class, "sInstance", null);
        set(null, Downloader.class, "instance", null);
        set(null, AppInstaller.class, "instance", null);
        set(null, Backend.class, "backend", null);
        set(null, BoosterUI.class, "_onSwitchUI", null);
        set(null, Tornado.class, "trdVpnInterface", null);
        for (String flag : new String[]{"running", "inited", "allowedAllApp", "allowedGooglePlay"}) {
            set(null, TrdRuntime.class, flag, false);
        }
        for (String figure : new String[]{"latency", "loss", "optimizerate"}) {
            set(null, TrdRuntime.class, figure, 0L);
        }
        set(null, TrdRuntime.class, "cb", null);
        // The in-app plugin runtime (mini games): its core, package database, launcher and dirs.
        set(null, com.baidu.veloce.VeloceCore.class, "sInstance", null);
        set(null, com.baidu.searchbox.veloce.common.db.PackageDatabase.class, "sInstance", null);
        set(null, com.baidu.searchbox.veloce.api.launch.LaunchManager.class, "sInstance", null);
        set(null, com.baidu.searchbox.veloce.common.runtime.VeloceRuntime.class, "sHostContext", null);
        // VeloceDirs keeps its folder from its first use: it is found again under this app.
        set(null, com.baidu.veloce.pm.AppManagerClient.class, "instance", null);
        set(null, com.baidu.veloce.VeloceAppManagerService.class, "sAppManager", null);
        set(null, com.baidu.veloce.process.ProcessConfig.class, "sInstance", null);
        com.baidu.veloce.process.RunningProcessManager.processRecordsByName.clear();
        com.baidu.veloce.process.RunningProcessManager.processRecordsByPid.clear();
        com.baidu.veloce.process.RunningProcessManager.recentApps.clear();
        com.baidu.veloce.VeloceCore.getInstance().init(AppContextProvider.getAppContext());
        // Robolectric starts no bound service: the runtime's bind to its app-manager server is
        // answered with the service's binder, as the system would (the first bind got none).
        android.os.IBinder server = org.robolectric.Robolectric.setupService(com.baidu.veloce.VeloceAppManagerService.class).onBind(null);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), com.baidu.veloce.VeloceAppManagerService.class), server);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        com.baidu.veloce.pm.AppManagerClient.getInstance().bindToService();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearStartedServices();
        com.baidu.veloce.util.VeloceDirs.veloceDir = null;
        com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry.lifecycleListeners.clear();
        com.baidu.veloce.client.lifecycle.AppLifecycleMonitor.activityCount = 0;
        set(null, com.baidu.yunapp.wk.module.minigame.veloce.VeloceManager.class, "sInitialized", false);
        set(null, com.baidu.searchbox.veloce.api.NaApiManager.class, "sInstance", null);
        set(null, com.baidu.veloce.core.PluginContextFactory.class, "sApplication", null);
        set(null, com.baidu.searchbox.veloce.api.VeloceHostManager.class, "sInstance", null);
        com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry.createdActivities.clear();
        com.baidu.veloce.server.lifecycle.ActivityLifecycleRegistry.resumedActivities.clear();
        com.baidu.yunapp.wk.module.minigame.MiniGameActivity.sIsNetworkAPNWarned = false;
        // FileDownloader's download database: a new process opens the one of this app. The client
        // reads once a process whether the service marked the database converted (a file of the
        // app's files): a new process reads this app's, or a finished download reads as never begun.
        set(com.liulishuo.filedownloader.download.CustomComponentHolder.getImpl(), "database", null);
        set(null, com.liulishuo.filedownloader.util.FileDownloadUtils.class, "filenameConverted", null);
    }

    private static void clearMap(Object owner, String name) throws Exception {
        ((Map<?, ?>) field(owner.getClass(), name).get(owner)).clear();
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        set(owner, owner.getClass(), name, value);
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(owner, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
