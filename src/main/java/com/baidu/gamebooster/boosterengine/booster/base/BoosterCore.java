/*
 * Holds the booster's process-wide state in a lazily created singleton. Setup runs in two steps.
 * onApplicationCreate builds the executors, installer, downloader and repository.
 * onMainActivityCreate then starts the acceleration engine on the activity, observes package-added
 * events and registers the package and connectivity receivers, so it needs the first step to have
 * run already. VPN consent is asynchronous: requestVPN may launch the system consent screen, and
 * the host activity must pass its result to onMainActivityResult to settle the returned LiveData.
 * Listener lists and the map of downloads paused by network errors are returned as the live
 * collections, and the debug and hook flags live in SharedPreferences.
 */
package com.baidu.gamebooster.boosterengine.booster.base;

import android.app.Activity;
import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.VpnService;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;
import android.text.TextUtils;

import com.baidu.gamebooster.boosterengine.booster.data.BoosterAppRepository;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterEvent;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterInfo;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.AppInstaller;
import com.baidu.gamebooster.boosterengine.booster.receiver.NetworkChangeReceiver;
import com.baidu.gamebooster.boosterengine.booster.receiver.PackageInstalledReceiver;
import com.baidu.gamebooster.boosterengine.booster.utils.AppExecutors;
import com.baidu.yunjiasu.tornadosdk.Tornado;
import com.baidu.yunjiasu.tornadosdk.TornadoNetworkStatus;
import com.baidu.yunjiasu.tornadosdk.TornadoRunningEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BoosterCore {

    /**
     * Created on the first call to get() and never cleared, so it outlives activity recreation.
     */
    private static BoosterCore instance;
    private Application application;
    private ComponentActivity supportActivity;
    private IBoosterApp boosterApp;
    private BoosterAppRepository boosterAppRepository;
    private Downloader downloader;
    private AppExecutors appExecutors;
    private AppInstaller appInstaller;
    private InstallListener installListener;
    /**
     * The only one observed in this class is packageAdded. Both are handed out through accessors
     * so that other code can set or observe them.
     */
    private final MutableLiveData<String> packageRemoved = new MutableLiveData<>();
    private final MutableLiveData<String> packageAdded = new MutableLiveData<>();
    /**
     * Adding the same callback twice registers it twice, and unSubscribeVPNChange removes only the
     * first match.
     */
    private List<Callback<String>> mListeners = new ArrayList<>();
    /**
     * Keyed by DownloadApp's equals/hashCode, so putting the same app again replaces its callback.
     */
    private Map<DownloadApp, Callback<DownloadApp>> mErrorPausedApp = new HashMap<>();
    private List<Callback<Integer>> mNetworkChangeListener = new ArrayList<>();
    private String appPackageName;

    private PackageInstalledReceiver packageInstalledReceiver;
    private NetworkChangeReceiver networkChangeReceiver;
    private Runnable networkChangeCallback;
    /**
     * Set only after the receivers are registered, so destroyReceiver never unregisters receivers
     * that were never registered.
     */
    private boolean mIsInit;

    /**
     * Request code for the VPN consent activity. onMainActivityResult acts only on this code.
     */
    private static int REQUEST_CODE = 0x0400;
    /**
     * Replaced on every requestVPN call, so only the latest request's LiveData receives the
     * consent result.
     */
    private MutableLiveData<Boolean> requestVPNLiveData;

    private BoosterCore() {
    }

    public static BoosterCore get() {
        if (null == instance) {
            instance = new BoosterCore();
        }
        return instance;
    }

    public void onApplicationCreate(Application application, String appPackageName) {
        this.application = application;
        appExecutors = new AppExecutors();
        appInstaller = AppInstaller.with(application);
        downloader = Downloader.with(application);
        boosterAppRepository = ServiceLocator.provideBoosterAppRepository(application);
        this.appPackageName = appPackageName;
    }

    /**
     * Dereferences boosterAppRepository and uses application in initReceiver, so
     * onApplicationCreate must have run first.
     */
    public void onMainActivityCreate(ComponentActivity supportActivity) {
        this.supportActivity = supportActivity;

        // 加速引擎
        Tornado.INSTANCE.init(supportActivity);
        // package install 回调
        appAddedEvent().observe(supportActivity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                if (installListener != null) {
                    installListener.installed(s);
                }
                if (getDownloader() != null && s != null) {
                    getDownloader().delDownloadFilesByPackageName(s);
                }
            }
        });

        boosterAppRepository.appEvent().observe(supportActivity, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String hostPackage) {

            }
        });
        initReceiver();
        // Set after initReceiver so that the flag means the receivers are really registered.
        mIsInit = true;
    }

    /**
     * Must be forwarded from the host activity's onActivityResult. Results with other request
     * codes, or with no pending request, are ignored. RESULT_OK gives true, and anything else,
     * including a cancel, gives false.
     */
    public void onMainActivityResult(int requestCode, int resultCode, Intent data){
        if(requestVPNLiveData != null && requestCode == REQUEST_CODE){
            requestVPNLiveData.setValue(resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Unregisters the receivers only if onMainActivityCreate completed, and drops the activity
     * reference.
     */
    public void onMainActivityDestroy(){
        destroyReceiver();
        supportActivity = null;
        // BoosterUI's callback holds the activity too; the receiver that runs it is gone.
        networkChangeCallback = null;
    }

    public IBoosterApp getBoosterApp() {
        return boosterApp;
    }

    public void setBoosterApp(IBoosterApp boosterApp) {
        this.boosterApp = boosterApp;
    }

    public BoosterAppRepository getBoosterAppRepository() {
        return boosterAppRepository;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public AppExecutors getAppExecutors() {
        return appExecutors;
    }

    public AppInstaller getAppInstaller() {
        return appInstaller;
    }

    public MutableLiveData<String> appRemovedEvent() {
        return packageRemoved;
    }

    public MutableLiveData<String> appAddedEvent() {
        return packageAdded;
    }

    public List<DownloadApp> getAllDownloadApps() {
        return boosterAppRepository.getAllDownloadApps();
    }

    public Runnable getNetworkChangeCallback() {
        return networkChangeCallback;
    }

    public void setNetworkChangeCallback(Runnable networkChangeCallback) {
        this.networkChangeCallback = networkChangeCallback;
    }

    public void putDownLoadAppByNetworkError(DownloadApp downloadApp, Callback<DownloadApp> callback) {
        mErrorPausedApp.put(downloadApp, callback);
    }

    public Map<DownloadApp, Callback<DownloadApp>> getDownLoadAppByNetworkError() {
        return mErrorPausedApp;
    }

    public void removeDownloadAppFromError(DownloadApp downloadApp) {
        mErrorPausedApp.remove(downloadApp);
    }

    /**
     * Maps three engine events to BoosterEvent values. Any other engine event is not forwarded to
     * the callback.
     */
    public void setVPNStateCallback(@NonNull final Callback<BoosterEvent> callback){
        Tornado.INSTANCE.setStateCallback(new com.baidu.yunjiasu.tornadosdk.Callback<TornadoRunningEvent>() {
            @Override
            public void onEvent(TornadoRunningEvent event) {
                if(event == TornadoRunningEvent.TRD_START_OK){
                    callback.onResult(BoosterEvent.BOOSTER_START_OK);
                }else if(event == TornadoRunningEvent.TRD_START_FAIL){
                    callback.onResult(BoosterEvent.BOOSTER_START_FAIL);
                }else if(event == TornadoRunningEvent.TRD_STOP_OK){
                    callback.onResult(BoosterEvent.BOOSTER_STOP_OK);
                }
            }
        });
    }

    /**
     * VpnService.prepare returns null when consent is already granted, so the LiveData holds true
     * at once. Otherwise the consent screen is started and the value stays unset until
     * onMainActivityResult is called with REQUEST_CODE. Because setValue is used, this must run on
     * the main thread.
     */
    public MutableLiveData<Boolean> requestVPN(){
        requestVPNLiveData = new MutableLiveData<>();

        Intent intent = VpnService.prepare(supportActivity);
        if (intent == null) {
            requestVPNLiveData.setValue(true);
        }else{
            supportActivity.startActivityForResult(intent, REQUEST_CODE);
        }
        return requestVPNLiveData;
    }

    /**
     * Same consent check as requestVPN, but it never shows a prompt.
     */
    public boolean isAuthVPN(){
        Intent intent = VpnService.prepare(supportActivity);
        return (intent == null);
    }

    public void startVpn(@NonNull IBoosterApp booster){
		// Passes the device id from getDeviceUUID and the app's package name and boost location to
		// the engine.
		Tornado.INSTANCE.start("1234567890abcdef", "abcdef1234567890", getDeviceUUID(), booster.getPackageName(), booster.getBoosterLocation());
    }
    
    /**
     * Looks up an id in order: the logged-in "uid", then a previously stored "uuid", then a new
     * random one. Only the generated id is saved, so later calls without a uid return the same
     * value.
     */
    private String getDeviceUUID(){
        String deviceUID = "";
        SharedPreferences preferences = application.getSharedPreferences("login", Context.MODE_PRIVATE);
        deviceUID = preferences.getString("uid", "");// 获取已经登录的用户id
        if (!TextUtils.isEmpty(deviceUID)) {
            return deviceUID;
        }
        deviceUID = preferences.getString("uuid", "");// 获取上次创建的uuid
        if (!TextUtils.isEmpty(deviceUID)) {
            return deviceUID;
        }
        // A UUID string is 36 characters, 4 of them hyphens, so removing them leaves 32 hex
        // characters, which fits the 32-character cap.
        deviceUID = java.util.UUID.randomUUID().toString().replace("-", "");
        if (deviceUID.length() > 32){
            deviceUID = deviceUID.substring(0, 32);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uuid", deviceUID);
        // commit writes synchronously, so the id is on disk before it is returned.
        editor.commit();

        return deviceUID;
    }

    public void stopVpn(){
        Tornado.INSTANCE.stop();
    }

    /**
     * Any exception while querying the engine's status gives an empty BoosterInfo with default
     * field values instead of failing.
     */
    public BoosterInfo fetchBoosterInfo(){
        try{
            TornadoNetworkStatus status = Tornado.INSTANCE.status();
            BoosterInfo info = new BoosterInfo();
            info.latency = status.getLatency();
            info.loss = status.getLoss();
            return info;
        }catch (Exception e){
            e.printStackTrace();
        }


        return new BoosterInfo();
    }

    public boolean isBoosterRunning(){
        return Tornado.INSTANCE.running();
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : PackageInstalledReceiver.packageActions) {
            intentFilter.addAction(action);
        }
        // Package broadcasts carry a "package:" data URI, and without this scheme the filter would
        // not match them.
        intentFilter.addDataScheme("package");
        packageInstalledReceiver = new PackageInstalledReceiver();
        application.registerReceiver(packageInstalledReceiver, intentFilter);

        IntentFilter wifIntentFilter = new IntentFilter();
        wifIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        application.registerReceiver(networkChangeReceiver, wifIntentFilter);
    }

    /**
     * Skips when onMainActivityCreate never completed.
     */
    private void destroyReceiver() {
        if (!mIsInit) {
            return;
        }
        application.unregisterReceiver(packageInstalledReceiver);
        application.unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Reads the stored flag, which defaults to false when it was never set.
     */
    public boolean getDebug(){
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("debug", Context.MODE_PRIVATE);
        return preferences.getBoolean("debug", false);
    }

    public void setDebug(boolean isDebug){
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("debug", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("debug", isDebug).commit();
    }

    /**
     * Reads only the stored value and does not ask the engine.
     */
    public boolean getGlobalHook(){
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("globalhook", Context.MODE_PRIVATE);
        return preferences.getBoolean("hook", false);
    }

    /**
     * Applies the setting to the engine immediately and saves it synchronously, so getGlobalHook
     * returns the same value afterwards.
     */
    public void setGlobalHook(boolean isAllowed){
        Tornado.INSTANCE.setAllowedAllApp(isAllowed);
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("globalhook", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hook", isAllowed).commit();
    }
    /**
     * Uses the same "hook" key as the global hook, but in the separate "googleplay" preferences
     * file, so the two flags stay independent.
     */
    public boolean getAllowGooglePlay(){
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("googleplay", Context.MODE_PRIVATE);
        return preferences.getBoolean("hook", false);
    }

    public void setAllowGooglePlay(boolean isAllowed){
        Tornado.INSTANCE.setAllowedGooglePlay(isAllowed);
        SharedPreferences preferences = application.getApplicationContext().getSharedPreferences("googleplay", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("hook", isAllowed).commit();
    }

    /**
     * Adds to the list returned by getListeners, with no duplicate check.
     */
    public void subscribeVPNChange(Callback<String> onResult) {
        mListeners.add(onResult);
    }

    public void unSubscribeVPNChange(Callback<String> onResult) {
        mListeners.remove(onResult);
    }

    public List<Callback<String>> getListeners(){
        return mListeners;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setInstallListener(InstallListener installListener) {
        this.installListener = installListener;
    }

    public InstallListener getInstallListener() {
        return installListener;
    }

    /**
     * Adds to the list returned by getNetworkChangeListener. Adding the same callback twice
     * registers it twice.
     */
    public void subscribeNetworkChange(Callback<Integer> callback) {
        mNetworkChangeListener.add(callback);
    }

    public void unsubscribeNetworkChange(Callback<Integer> callback) {
        mNetworkChangeListener.remove(callback);
    }

    public List<Callback<Integer>> getNetworkChangeListener() {
        return mNetworkChangeListener;
    }
}
