/*
 * Static entry point that a host app calls to run the booster UI and engine. It forwards lifecycle
 * calls to BoosterCore, holds the process-wide analytics agent and screen-switch callback, and
 * reacts to network changes. onMainActivityCreate stores the application context before it
 * registers the network-change callback that reads it. That callback resumes downloads that
 * stopped on a network error, restarts or stops the VPN for the boosted app, and warns before
 * downloads continue on mobile data. Each setter replaces the static value for the whole process.
 */
package com.baidu.gamebooster.boosterui.api;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;
import android.view.KeyEvent;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.Callback;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.utils.NetworkUtils;
import com.baidu.gamebooster.boosterui.api.base.IDataStatAgent;
import com.baidu.gamebooster.boosterui.ui.dlg.AlertDialogManager;
import com.baidu.gamebooster.boosterui.ui.dlg.DialogManager;
import com.baidu.gamebooster.boosterui.ui.toast.ToastManager;
import com.baidu.gamebooster.boosterui.ui.utils.DefaultDataStatAgent;

import java.util.List;
import java.util.Map;

public class BoosterUI {
    /**
     * Application context taken in onMainActivityCreate; it is null until then and is read by the
     * network-change callback.
     */
    private static Context mContext;

    /**
     * Screens a host can be asked to show through switchUI; the registered OnSwitchUI decides how
     * each one is displayed.
     */
    public enum UI {
        UI_BOOSTER_LIST,//加速主页面，包括我的游戏和发现两个tab
        UI_BOOSTER_DETAIL,//加速详情页
        UI_BOOSTER_WEB,
        UI_BOOSTER_FEEDBACK
    }

    private static IDataStatAgent dataStatAgent;
    public static void setDataStatAgent(@NonNull IDataStatAgent dataStatAgent){
        BoosterUI.dataStatAgent = dataStatAgent;
    }

    @NonNull
    public static IDataStatAgent getDataStatAgent(){
        // Falls back lazily to DefaultDataStatAgent so callers never get null; a later
        // setDataStatAgent replaces it, so events sent earlier go to the default.
        if(dataStatAgent == null){
            dataStatAgent = new DefaultDataStatAgent();
        }
        return dataStatAgent;
    }

    /**
     * Implemented by the host to do the navigation; data carries screen arguments, e.g. the
     * discover list sends the app's "uniqueID" with UI_BOOSTER_DETAIL.
     */
    public interface OnSwitchUI{
        void onSwitch(UI ui, @Nullable Bundle data);
    }

    private static OnSwitchUI _onSwitchUI;

    public static void setOnSwitchUI(@NonNull OnSwitchUI onSwitchUI) {
        _onSwitchUI = onSwitchUI;
    }

    /**
     * Does nothing when no OnSwitchUI is registered, so a request made before that is dropped
     * rather than queued.
     */
    public static void switchUI(UI ui, @Nullable Bundle data){
        if(_onSwitchUI != null){
            _onSwitchUI.onSwitch(ui, data);
        }
    }

    public static void onApplicationCreate(Application application, String key) {
        BoosterCore.get().onApplicationCreate(application, key);
    }

    public static void onMainActivityCreate(final ComponentActivity activity) {
        mContext = activity.getApplicationContext();
        BoosterCore.get().onMainActivityCreate(activity);

        BoosterCore.get().setNetworkChangeCallback(new Runnable() {
            @Override
            public void run() {
                //网络类型为1时，回调因网络错误中断的下载
                if(NetworkUtils.getAPNType(mContext) == 1){
                    // Downloads stopped by a network error are resumed by passing each stored app
                    // to its own callback; this runs only when the reported APN type is 1.
                    Map<DownloadApp, Callback<DownloadApp>> map = BoosterCore.get().getDownLoadAppByNetworkError();
                    for(DownloadApp downloadApp: map.keySet()){
                        Callback<DownloadApp> downloadAppCallback = map.get(downloadApp);
                        downloadAppCallback.onResult(downloadApp);
                    }
                }

                // With the booster running and an app bound, a connected network restarts the VPN
                // for that same app, and a lost network stops it and shows a toast.
                if(BoosterCore.get().isBoosterRunning()) {
                    if (BoosterCore.get().getBoosterApp() != null) {
                        if(NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
                            IBoosterApp app = BoosterCore.get().getBoosterApp();
                            // The app is cleared before stopVpn and set again before startVpn, so
                            // the stop runs with no app bound and the start runs with the saved
                            // one; keep this order.
                            BoosterCore.get().setBoosterApp(null);
                            BoosterCore.get().stopVpn();

                            BoosterCore.get().setBoosterApp(app);
                            BoosterCore.get().startVpn(app);//网络切换重新建立vpn连接
                        }else{
                            BoosterCore.get().setBoosterApp(null);

                            BoosterCore.get().stopVpn();
                            ToastManager.showLong(activity.getApplicationContext(), "网络状态变化，VPN断开连接");
                        }

                        // After either branch, every listener gets the literal "network change",
                        // then both repository lists are refreshed.
                        for (Callback<String> listener : BoosterCore.get().getListeners()) {
                            listener.onResult("network change");
                        }

                        BoosterCore.get().getBoosterAppRepository().installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh();
                        BoosterCore.get().getBoosterAppRepository().downloadInstalledAppsAndDownloadAppsRefresh();
                    }
                }

                if(NetworkUtils.isMobileConnected(activity)){
                    if(BoosterCore.get().getDownloader().isDownloading(BoosterCore.get().getAllDownloadApps())) {
                        // pauseAll's returned list is held for the dialog: confirming restarts
                        // exactly those downloads, while the stop button and dismissal leave them
                        // paused.
                        final List<DownloadApp> downloadingApps = BoosterCore.get().getDownloader().pauseAll(BoosterCore.get().getAllDownloadApps());
                        AlertDialogManager.showMobileWarningDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //继续下载
                                BoosterCore.get().getDownloader().startAll(downloadingApps);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //点击停止下载
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                    }
                }
            }
        });
    }

    public static void onMainActivityDestroy() {
        BoosterCore.get().onMainActivityDestroy();
    }

    public static void setAllowGooglePlay(boolean allowGooglePlay) {
        BoosterCore.get().setAllowGooglePlay(allowGooglePlay);
    }

    public static void onKeyDown(Context context, int keyCode, KeyEvent event) {
        // The debug panel opens only when keyCode is 25 and the repeat count equals exactly 60, so
        // one long press opens it once and later repeats do nothing.
        if (keyCode == 25 && event.getRepeatCount() == 60) {
            DialogManager.showDebugPanel(context);
        }
    }

    public static void onMainActivityResult(final int requestCode, final int resultCode, final Intent data) {
        BoosterCore.get().onMainActivityResult(requestCode, resultCode, data);
    }


}
