/*
 * Builds the two app lists the UI observes, and keeps lookup caches for them. Each list is rebuilt
 * by fetching the discover config and merging its remote apps with the device's installed apps.
 * When the fetch fails, the merge uses an empty remote list instead. Merges run on the disk
 * executor, read per-app times and locations from the app database, sort newest first, and are
 * published with postValue. Rebuilds start when the observed installed-app source changes, when a
 * download triggers a refresh method, or when a booster location is updated; both rebuild paths
 * share the DownloadApp cache and the unique-ID map.
 */
package com.baidu.gamebooster.boosterengine.booster.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.backend.Backend;
import com.baidu.gamebooster.boosterengine.booster.data.bean.AppType;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DiscoverConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.H5App;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBaseApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.RemoteApp;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDatabase;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppTable;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.BoosterLocationConfigDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.DiscoverConfigDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.InstalledAppDataSource;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地应用列表、可加速H5游戏列表，可加速游戏下载列表，管理仓库；
 *
 */
public class BoosterAppRepository {

    //已安装应用列表、可加速H5游戏列表合并
    private final MediatorLiveData<List<IShowItem>> installedH5AppsLiveData = new MediatorLiveData<>();
    //已安装应用列表、可加速游戏下载列表合并
    private final MediatorLiveData<List<IShowItem>> downloadedInstalledAppsLiveData = new MediatorLiveData<>();
    //远端返回发现页面状态信息（1：远端数据，-1：本地数据）
    private MutableLiveData<Integer> mDiscoverStatusLiveData  = new MutableLiveData<>();

    /**
     * Injected collaborators. The installed-app source drives both rebuilds, and the discover
     * source supplies remote apps and the per-package lookups used while merging.
     */
    private final InstalledAppDataSource installedAppDataSource;
    private final DiscoverConfigDataSource discoverConfigDataSource;
    private final Downloader downloader;
    private final AppDatabase appDatabase;
    private final BoosterLocationConfigDataSource boosterLocationConfigDataSource;

    //保存唯一ID对应的item数据体，方便查找
    private final Map<String,IBaseApp> appByUniqueID = new HashMap<>();

    //远视应用和下载应用信息对象对应缓存，用于应用程序运行期间指定应用下载状态同步
    private final Map<String,DownloadApp> remoteApp2DownloadApp = new HashMap<>();

    /**
     * Latest result of the first merge, and the same list object that was posted. The refresh
     * method taking a DownloadApp checks it to decide whether a rebuild is needed.
     */
    private List<IShowItem> installedApps_h5Apps_validDownloadStatusApps = new ArrayList<>();
    /**
     * Latest result of the second merge, checked the same way by
     * downloadInstalledAppsAndDownloadAppsRefresh(DownloadApp).
     */
    private List<IShowItem> downloadedInstalledApps_downloadApps = new ArrayList<>();

    /**
     * Millisecond offset subtracted from an installed app's lastUpdateTime when the database has
     * no record of the app. This places the app far down the newest-first order; for example,
     * 1,600,000,000,000 becomes 600,000,000,000.
     */
    private final long  PREFIX = 1000000000000L;

    /**
     * Attaches the installed-app source to both mediators. MediatorLiveData only observes its
     * sources while it has active observers, so no merge runs until one of the returned LiveData
     * is observed.
     */
    public BoosterAppRepository(@NonNull InstalledAppDataSource installedAppDataSource,
                                @NonNull DiscoverConfigDataSource discoverConfigDataSource,
                                @NonNull BoosterLocationConfigDataSource boosterLocationConfigDataSource,
                                @NonNull AppDatabase appDatabase,
                                @NonNull Downloader downloader) {
        this.installedAppDataSource = installedAppDataSource;
        this.discoverConfigDataSource = discoverConfigDataSource;
        this.boosterLocationConfigDataSource = boosterLocationConfigDataSource;
        this.appDatabase = appDatabase;
        this.downloader = downloader;

        //获取本地所有应用，当应用安装变化时刷新
        installedH5AppsLiveData.addSource(installedAppDataSource.observeLegalInstalledApps(), new Observer<List<InstalledApp>>() {
            @Override
            public void onChanged(@Nullable List<InstalledApp> deviceApps) {
                // Each change of installed apps starts a full rebuild of the first list off the
                // main thread.
                handleInstallChange(deviceApps);
            }
        });

        //获取远端应用(已安装应用，可下载应用不含已安装应用)
        downloadedInstalledAppsLiveData.addSource(installedAppDataSource.observeLegalInstalledApps(), new Observer<List<InstalledApp>>() {
            @Override
            public void onChanged(@Nullable List<InstalledApp> deviceApps) {
                // The same change independently rebuilds the second list, so one installed-app
                // change leads to two getConfig calls.
                handleDownLoadChange(deviceApps);
            }
        });
    }

    /**
     * 处理安装应用变化
     * @param  deviceApps 已安装应用列表
     */
    private void handleInstallChange(List<InstalledApp> deviceApps) {
        // Starts the config fetch from the disk executor. The result handlers hop to the disk
        // executor again before merging, because the merge queries the database and the callback
        // thread is up to the data source.
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                processInstall(deviceApps);
            }
        });
    }
    private void processInstall(final List<InstalledApp> deviceApps) {
        // The fetch outcome picks the merge input: the config's apps on success, or an empty
        // remote list on failure, so installed apps are still listed offline.
        discoverConfigDataSource.getConfig(new Backend.Callback<DiscoverConfig>() {
            @Override
            public void onResponse(DiscoverConfig discoverConfig) {
                handleInstallSuccess(discoverConfig,deviceApps);
            }
            @Override
            public void onFailure(Throwable e) {
                //远端获取发现数据失败
                handleInstallError(deviceApps);
            }
        });
    }

    /**
     * 处理下载应用变化
     * @param  deviceApps 已安装应用列表
     */
    private void handleDownLoadChange(List<InstalledApp> deviceApps) {
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                processDownload(deviceApps);
            }
        });
    }
    private void processDownload(final List<InstalledApp> deviceApps){
        discoverConfigDataSource.getConfig(new Backend.Callback<DiscoverConfig>() {
            @Override
            public void onResponse(DiscoverConfig discoverConfig) {
                handleDownLoadSuccess(discoverConfig,deviceApps);
            }
            @Override
            public void onFailure(Throwable e) {
                //远端获取发现数据失败
                handleDownLoadError(deviceApps);
            }
        });
    }

    private void handleInstallSuccess(final DiscoverConfig discoverConfig,final List<InstalledApp> deviceApps){
        //远端获取发现数据成功
        mDiscoverStatusLiveData.postValue(1);
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //已安装应用、线上已安装应用并含有未完成下载状态应用结合；
                installedH5AppsLiveData.postValue(installedH5DownloadAppCombine(deviceApps,discoverConfig.apps));
            }
        });
    }

    private void handleInstallError(final  List<InstalledApp> deviceApps){
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //没有远端发现数据：处理设备中的已安装应用；
                installedH5AppsLiveData.postValue(installedH5DownloadAppCombine(deviceApps, new ArrayList<RemoteApp>()));
                // Here -1 is posted after the fallback list, the reverse of the success path's
                // order.
                mDiscoverStatusLiveData.postValue(-1);
            }
        });
    }

    private void handleDownLoadSuccess(final DiscoverConfig discoverConfig,final List<InstalledApp> deviceApps){
        //远端获取发现数据成功
        mDiscoverStatusLiveData.postValue(1);
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //已安装应用、线上下载应用；
                downloadedInstalledAppsLiveData.postValue(downloadedInstalledAppsCombine(deviceApps,discoverConfig.apps));
            }
        });
    }

    private void handleDownLoadError(final  List<InstalledApp> deviceApps){
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //没有远端发现数据：处理设备中的已安装应用；
                downloadedInstalledAppsLiveData.postValue(downloadedInstalledAppsCombine(deviceApps,new ArrayList<RemoteApp>()));
                mDiscoverStatusLiveData.postValue(-1);
            }
        });
    }
    /**
     * 为（远端应用/下载应用）生成，下载描述类，方便下载
     *
     * @param remoteApp 远端应用
     */
    private synchronized DownloadApp getDownloadAppByRemoteApp(RemoteApp remoteApp) {
        //应用程序运行周期内，远视应用和下载应用信息对象对应缓存，相同远程应用信息，每次不需要重新封装
        if(!remoteApp2DownloadApp.containsKey(remoteApp.packageName)){
            // The cache is keyed by package name and filled once, so the first RemoteApp seen for
            // a package decides its DownloadApp, and later configs get that same object. Because
            // one instance is shared, download state and lastOptTime set through one list are
            // visible in the other. The method locks the repository, the same lock
            // getAllDownloadApps uses.
            remoteApp2DownloadApp.put(remoteApp.packageName,remoteApp.toDownloadAppInfo());
        }
        return remoteApp2DownloadApp.get(remoteApp.packageName);
    }

    /**
     * Builds the first list in three passes: H5 games from the config; remote non-H5 apps that are
     * not installed but have a started, paused or finished download; then every installed app.
     * Items are registered in appByUniqueID, sorted, remembered and returned. With an empty remote
     * list, only installed apps remain.
     */
    private List<IShowItem> installedH5DownloadAppCombine(final List<InstalledApp> installedApps,final List<RemoteApp> remoteApps) {
        List<IShowItem> iShowItems = new ArrayList<>();
        // 判断 远端h5(可加速)游戏 是否在本地已经安装
        for (RemoteApp remoteApp : remoteApps) {
            //将h5游戏列表添加显示
            if ("h5".equals(remoteApp.type)) {
                // H5 items are created fresh from the config on each rebuild, so their time and
                // location are reloaded from the database each time.
                H5App h5App = remoteApp.toH5AppInfo();
                AppTable appTable = appDatabase.appDao().findAppById(h5App.configID);
                if (appTable != null) {
                    h5App.lastOptTime = appTable.lastOptTime;
                    h5App.boosterLocation = appTable.location;
                } else {
                    // On first sighting, an H5 game is stamped with the current time and saved, so
                    // it sorts to the top now and keeps that time on later rebuilds.
                    h5App.lastOptTime = System.currentTimeMillis();
                    h5App.boosterLocation = TextUtils.isEmpty(remoteApp.location_default) ? "AUTO" : remoteApp.location_default;
                    appDatabase.updateAppLastOptTime(h5App);//用户对应用的最后操作时间（下载，安装，加速）进行实时存储
                }
                // Available locations always come from the current config, replacing whatever the
                // object held.
                h5App.locations.clear();
                h5App.locations.addAll(remoteApp.location);
                iShowItems.add(h5App);

            } else if (!TextUtils.isEmpty(remoteApp.packageName)) {
                boolean isInstalled = installedAppDataSource.isInstalledApp(remoteApp.packageName);//判断远程应用是否已安装
                DownloadApp downloadApp = getDownloadAppByRemoteApp(remoteApp);//远程应用生成的下载描述持久模型
                byte downloadStatus = downloader.getDownloadAppStatus(downloadApp);//获取持久模型本地的下载状态

                // Only these three statuses qualify. Any other status the downloader reports
                // leaves the app out of this list.
                boolean isDownloadApk = downloadStatus == FileDownloadStatus.progress
                        || downloadStatus == FileDownloadStatus.paused
                        || downloadStatus == FileDownloadStatus.completed;

                //应该显示的远程应用需要同时具备以下条件：a.本地未安装；b.下载状态为3、-2或-3
                if (!isInstalled && isDownloadApk) {
                    // Download items are keyed in the database by configID, while installed apps
                    // are looked up by package name.
                    AppTable appTable = appDatabase.appDao().findAppById(downloadApp.configID);
                    if (appTable != null) {
                        downloadApp.lastOptTime = appTable.lastOptTime;
                    } else {
                        downloadApp.lastOptTime = System.currentTimeMillis();
                        appDatabase.updateAppLastOptTime(downloadApp);
                    }
                    iShowItems.add(downloadApp);
                }
            }
        }

        // 判断本地游戏是否有新版本，并判断是否需要检测到更新需要更新
        for (final InstalledApp installedAppInfo : installedApps) {
            //需要查找时间表，从而补全上次操作时间
            AppTable appTable = appDatabase.appDao().findAppById(installedAppInfo.packageName);
            // Cleared first, so an app updated since the last rebuild no longer carries an update
            // download.
            installedAppInfo.downloadApp = null;
            RemoteApp remoteApp = null;
            // remoteApp stays null for packages outside the discover config, which sends the
            // location to its default branches below.
            if(discoverConfigDataSource.isInDiscoverConfig(installedAppInfo.packageName)){
                remoteApp = discoverConfigDataSource.getRemoteAppByPackageName(installedAppInfo.packageName);
            }

            //远程应用与对应的本地安装应用一对一原则，如下处理应用对应的用户上次操作时间
            //1，数据库存在应用操作时间，即为用户实际操作时间
            //2、数据库时间表未包含目标应用，设置一个较小的默认时间（实际安装时间 - 1000000000000），以满足排序要求
            if(appTable != null){
                installedAppInfo.lastOptTime = appTable.lastOptTime;
                // Location precedence is stored location, then remote default, then AUTO. For
                // example, an empty stored location with remote default X gives X.
                installedAppInfo.boosterLocation = TextUtils.isEmpty(appTable.location) ? (remoteApp == null || TextUtils.isEmpty(remoteApp.location_default)? "AUTO" : remoteApp.location_default):appTable.location;
            }else{
                // This fallback time is not saved, so it is recomputed on every rebuild until the
                // app gets a database record.
                installedAppInfo.lastOptTime = installedAppInfo.lastUpdateTime - PREFIX  ;//默认的最后操作时间，给予一定欺骗性，方便排序，提高用户体验
                installedAppInfo.boosterLocation = remoteApp == null || TextUtils.isEmpty(remoteApp.location_default)? "AUTO" : remoteApp.location_default;
            }

            if (remoteApp != null) {
                //远端发现远端版本更高时，需要提醒用户要更新
                if(installedAppInfo.versionCode < remoteApp.pkg.verCode){
                    Log.d("~~~~~" , "installedAppInfo:" + String.valueOf(installedAppInfo.versionCode) );
                    Log.d("~~~~~" , "remoteApp:" + String.valueOf(remoteApp.pkg.verCode));
                    installedAppInfo.downloadApp = getDownloadAppByRemoteApp(remoteApp);
                }
                // The display name and location list come from the remote entry, overriding the
                // installed label.
                installedAppInfo.name = remoteApp.appLabel;
                installedAppInfo.locations.clear();
                installedAppInfo.locations.addAll(remoteApp.location);
            }

            iShowItems.add(installedAppInfo);
        }
        // Items are registered under their unique ID so getAppByUniqueID can resolve them. A newer
        // object with the same ID replaces the old one, and this loop removes no entries.
        synchronized (appByUniqueID) {
            for(IShowItem app: iShowItems){
                appByUniqueID.put(app.getUniqueID(),app);
            }
        }

        // The list is sorted in place before being stored, so the remembered list and the posted
        // list are the same sorted object.
        showItemSort(iShowItems);
        installedApps_h5Apps_validDownloadStatusApps = iShowItems;
        return iShowItems;
    }


    /**
     * Builds the second list: every remote non-H5 app that is not installed, whatever its download
     * state, plus installed apps found in the discover config. Installed apps outside the config
     * are left out.
     */
    private List<IShowItem> downloadedInstalledAppsCombine(final List<InstalledApp> installedApps,final List<RemoteApp> remoteApps) {
        List<IShowItem> showItems = new ArrayList<>();
        // 判断本地远端游戏是否已在推荐列表内
        for (RemoteApp remoteApp : remoteApps) {
            //排除h5游戏类型，h5已经在本地已安装应用列表显示
            if ("h5".equals(remoteApp.type)) {
                // H5 games appear only in the first list.
                continue;
            } else if (!TextUtils.isEmpty(remoteApp.packageName)) {
                boolean isInstalled = installedAppDataSource.isInstalledApp(remoteApp.packageName);
                // Unlike the first list, not-installed apps enter here regardless of download
                // status.
                if (!isInstalled) {
                    DownloadApp downloadApp = getDownloadAppByRemoteApp(remoteApp);
                    AppTable appTable = appDatabase.appDao().findAppById(downloadApp.configID);
                    if(appTable != null){
                        downloadApp.lastOptTime = appTable.lastOptTime;
                    }else{
                        downloadApp.lastOptTime = System.currentTimeMillis();
                        appDatabase.updateAppLastOptTime(downloadApp);//用户对应用的最后操作时间（下载，安装，加速）进行实时存储
                    }
                    showItems.add(downloadApp);
                }
            }
        }

        // 判断本地游戏是否有新版本，并判断是否需要检测到更新需要更新
        for (final InstalledApp installedAppInfo : installedApps) {
            installedAppInfo.downloadApp = null;
            if(discoverConfigDataSource.isInDiscoverConfig(installedAppInfo.packageName)){
                AppTable appTable = appDatabase.appDao().findAppById(installedAppInfo.packageName);
                RemoteApp remoteApp = discoverConfigDataSource.getRemoteAppByPackageName(installedAppInfo.packageName);
                if(appTable != null){
                    installedAppInfo.lastOptTime = appTable.lastOptTime;
                    // A stored location is kept only when the remote entry still offers it.
                    // Otherwise the remote default or AUTO is used; for example, stored A with
                    // offered locations [B] falls back to the default.
                    installedAppInfo.boosterLocation = (!TextUtils.isEmpty(appTable.location) && remoteApp.location.contains(appTable.location))?
                            appTable.location : (remoteApp == null || TextUtils.isEmpty(remoteApp.location_default)? "AUTO" : remoteApp.location_default);
                }else{
                    installedAppInfo.lastOptTime = installedAppInfo.lastUpdateTime - PREFIX;
                    installedAppInfo.boosterLocation = TextUtils.isEmpty(remoteApp.location_default)? "AUTO" : remoteApp.location_default;
                }
                //远端发现远端版本更高时，需要提醒用户要更新
                if(installedAppInfo.versionCode < remoteApp.pkg.verCode){
                    installedAppInfo.downloadApp = getDownloadAppByRemoteApp(remoteApp);
                }
                installedAppInfo.locations.clear();
                installedAppInfo.locations.addAll(remoteApp.location);
                // Only installed apps that passed the discover-config check are added.
                showItems.add(installedAppInfo);
            }
        }
        synchronized (appByUniqueID) {
            for(IShowItem app: showItems){
                appByUniqueID.put(app.getUniqueID(),app);
            }
        }
        // Stored only once sorted, and it is the same list object that is posted.
        showItemSort(showItems);
        downloadedInstalledApps_downloadApps = showItems;
        return showItems;
    }
    /**
     * 判断（已安装应用/h5/下载应用）是否已经占有对应包名
     *
     * @param iShowItems 远端应用列表+获取设备已安装应用列表
     */
    private boolean isListContainsDownloadApp(List<IShowItem> iShowItems,DownloadApp downloadApp ) {
        // Matches a download either as a standalone DownloadApp item or as the pending update of
        // an installed item, both through equals. H5 items are never matched.
        for(IShowItem appInfo : iShowItems){
            if(appInfo.getAppType().equals(AppType.DownloadApp)){
                if(appInfo.equals(downloadApp)){
                    return true;
                }
            }else if(appInfo.getAppType().equals(AppType.InstalledApp)){
                InstalledApp installedApp = (InstalledApp)appInfo;
                if(installedApp.downloadApp != null && installedApp.downloadApp.equals(downloadApp)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the stored time into the app when a row exists; otherwise writes the app's current
     * time as its first record.
     */
    private void updateLastOptTime(IBaseApp app){
        AppTable queryAppTable = appDatabase.appDao().findAppById(app.getDBId());
        if(queryAppTable != null){
            app.setLastOptTime(queryAppTable .lastOptTime);
        }else{
            appDatabase.updateAppLastOptTime(app);//用户对应用的最后操作时间（下载，安装，加速）进行实时存储
        }
    }

    public void installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh(DownloadApp downloadApp){
        // Rebuilds only when the list lacks this download, so a newly started download appears, or
        // when its status is INVALID_STATUS, so the first merge drops it. Progress updates for an
        // item already listed cause no rebuild.
        boolean isContains = isListContainsDownloadApp(installedApps_h5Apps_validDownloadStatusApps,downloadApp);
        Log.d("######","1.isContains:" + String.valueOf(isContains));
        Log.d("######","1.app.downloadStatus:" + String.valueOf(downloadApp.downloadStatus));
        if(!isContains || downloadApp.downloadStatus == FileDownloadStatus.INVALID_STATUS){
            //列表中不包含该应用或下载状态为0时，刷新列表
            installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh();
        }
    }
    public void downloadInstalledAppsAndDownloadAppsRefresh(DownloadApp downloadApp){
        // Same check against the second list. Since this list ignores download state, an
        // INVALID_STATUS download stays listed after the rebuild, which reruns the merge with
        // fresh installed-app and config data.
        boolean isContains = isListContainsDownloadApp(downloadedInstalledApps_downloadApps,downloadApp);
        Log.d("######","2.isContains:" + String.valueOf(isContains));
        Log.d("######","2.app.downloadStatus:" + String.valueOf(downloadApp.downloadStatus));
        if(!isContains || downloadApp.downloadStatus == FileDownloadStatus.INVALID_STATUS){
            //列表中不包含该应用或下载状态为0时，刷新列表
            downloadInstalledAppsAndDownloadAppsRefresh();
        }
    }
    /**
     * On-demand rebuild of the first list. It starts on the network executor and reads installed
     * apps from getLegalInstalledApps at merge time, rather than using a list delivered by the
     * observer.
     */
    public void installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh(){
        Log.d("######","installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh");
        BoosterCore.get().getAppExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                discoverConfigDataSource.getConfig(new Backend.Callback<DiscoverConfig>() {
                    @Override
                    public void onResponse(final DiscoverConfig discoverConfig) {
                        //远端获取发现数据成功
                        mDiscoverStatusLiveData.postValue(1);
                        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                //已安装应用、线上已安装应用并含有未完成下载状态应用结合；
                                installedH5AppsLiveData.postValue(installedH5DownloadAppCombine(installedAppDataSource.getLegalInstalledApps(),discoverConfig.apps));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        //远端获取发现数据失败
                        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                //没有远端发现数据：处理设备中的已安装应用；
                                installedH5AppsLiveData.postValue(installedH5DownloadAppCombine(installedAppDataSource.getLegalInstalledApps(), new ArrayList<RemoteApp>()));
                                mDiscoverStatusLiveData.postValue(-1);
                            }
                        });
                    }
                });
            }
        });

    }
    /**
     * The same on-demand rebuild for the second list, with identical status posting and fallback.
     */
    public void downloadInstalledAppsAndDownloadAppsRefresh(){
        Log.d("######","downloadInstalledAppsAndDownloadAppsRefresh");
        //获取远端应用
        BoosterCore.get().getAppExecutors().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                discoverConfigDataSource.getConfig(new Backend.Callback<DiscoverConfig>() {
                    @Override
                    public void onResponse(final DiscoverConfig discoverConfig) {
                        //远端获取发现数据成功
                        mDiscoverStatusLiveData.postValue(1);
                        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                //已安装应用、线上下载应用；
                                downloadedInstalledAppsLiveData.postValue(downloadedInstalledAppsCombine(installedAppDataSource.getLegalInstalledApps(),discoverConfig.apps));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        //远端获取发现数据失败
                        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                //没有远端发现数据：处理设备中的已安装应用；
                                downloadedInstalledAppsLiveData.postValue(downloadedInstalledAppsCombine(installedAppDataSource.getLegalInstalledApps(),new ArrayList<RemoteApp>()));
                                mDiscoverStatusLiveData.postValue(-1);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * 获得已安装应用、远程可加速应用列表
     *
     * */
    public LiveData<List<IShowItem>> observeInstalledAppsAndH5AppsAndValidDownloadStatusApps(){
        // Exposed as LiveData so that only the repository posts to it; observing it also activates
        // the installed-app source.
        return installedH5AppsLiveData;
    }

    /**
     * 获得已安装应用、远程下载游戏
     *
     * */
    public LiveData<List<IShowItem>> observeDownloadInstalledAppsAndDownloadApps(){
        return downloadedInstalledAppsLiveData;
    }

    /**
     * 设备中应用安装/卸载/覆盖
     *
     * */
    public LiveData<String> appEvent() {
        return installedAppDataSource.appEvent();
    }

    /**
     * 通过Item的Id 来获得对应的唯一 item 对象；
     *
     * */
    public IBaseApp getAppByUniqueID(String uniqueID){
        // Returns null for IDs not yet registered, which includes every ID before the first merge
        // has run.
        synchronized (appByUniqueID) {
            if(appByUniqueID.containsKey(uniqueID)){
                return appByUniqueID.get(uniqueID);
            }else{
                return null;
            }
        }
    }

    /**
     * 通过应用包名，获得远程应用对应的下载对象;
     * */
    public DownloadApp getDownloadAppByPkgName(String pkgName){
        // Goes through the shared cache, so the result is the same object the lists hold for that
        // package. Returns null when the package is not in the config.
        if(discoverConfigDataSource.isInDiscoverConfig(pkgName)){
            RemoteApp remoteApp = discoverConfigDataSource.getRemoteAppByPackageName(pkgName);
            if(remoteApp != null){
                return getDownloadAppByRemoteApp(remoteApp);
            }
        }
        return null;
    }

    /**
     * 获取加速节点列表
     * */
    public LiveData<List<BoosterLocationConfig.BoosterLocation>> getBoosterLocations(){
        // A new LiveData per call, filled once by the callback. A failed fetch posts an empty
        // list, so observers get a list either way.
        final MutableLiveData<List<BoosterLocationConfig.BoosterLocation>> liveData = new MutableLiveData<>();
        boosterLocationConfigDataSource.getConfig(new Backend.Callback<BoosterLocationConfig>() {
            @Override
            public void onResponse(BoosterLocationConfig boosterLocationConfig) {
                liveData.postValue(boosterLocationConfig.locations);
            }

            @Override
            public void onFailure(Throwable e) {
                liveData.postValue(new ArrayList<BoosterLocationConfig.BoosterLocation>());
            }
        });
        return liveData;
    }

    public String getBoosterLocationName(IBoosterApp app){
        // A null app gives an empty string, not a location name.
        if(app == null){
            return "";
        }
        // Reads the config synchronously and returns the name of the entry whose key equals the
        // app's location. An unknown location returns the literal AUTO.
        BoosterLocationConfig locationConfig = boosterLocationConfigDataSource.getConfig();
        //默认配置
        for(BoosterLocationConfig.BoosterLocation location : locationConfig.locations){
            if(app.getBoosterLocation().equals(location.key)){
                return location.name;
            }
        }
        //兜底配置
        return "AUTO";
    }
    public String getBoosterLocationKey(IBoosterApp app){
        // Returns the app's location only when it is a key in the current config; otherwise AUTO.
        // For example, a location removed from the config maps back to AUTO.
        BoosterLocationConfig locationConfig = boosterLocationConfigDataSource.getConfig();
        //默认配置
        for(BoosterLocationConfig.BoosterLocation location : locationConfig.locations){
            if(app.getBoosterLocation().equals(location.key)){
                return location.key;
            }
        }
        //兜底配置
        return "AUTO";
    }

    public synchronized List<DownloadApp> getAllDownloadApps(){
        // Copies the cache values under the cache's lock, so callers iterate a snapshot that later
        // insertions do not change.
        return new ArrayList<DownloadApp>(remoteApp2DownloadApp.values());
    }

    /**
     * 获取发现页数据状态
     *
     * @return
     */
    public LiveData<Integer> getDiscoverStatusLiveData() {
        return mDiscoverStatusLiveData;
    }

    /**
     * 更新目标App的显示位置
     * @param iBaseApp
     */
    public void updateAppLastOptTime(IBaseApp iBaseApp){
        // The in-memory time changes at once so the next sort sees it, while the database write
        // runs on the disk executor. No list is reposted here.
        iBaseApp.setLastOptTime( System.currentTimeMillis());
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                appDatabase.updateAppLastOptTime(iBaseApp);
            }
        });
    }
    public void updateAppBoosterLocation(final IBoosterApp iBoosterApp){
        BoosterCore.get().getAppExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The write completes before both refreshes start, so their merges read the new
                // location from the database.
                appDatabase.updateAppBoosterLocation(iBoosterApp);
                //下面函数调用会触发页面刷新
                installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh();
                downloadInstalledAppsAndDownloadAppsRefresh();
            }
        });
    }
    public void showItemSort(List<IShowItem> iShowItems){
        Collections.sort(iShowItems, new Comparator<IShowItem>() {
            @Override
            public int compare(IShowItem o1, IShowItem o2) {
                // Sorts descending by last operation time; for example, times 5000 and 3000 put
                // the 5000 item first. Comparing rather than subtracting avoids long overflow, and
                // since Collections.sort is stable, equal times keep their insertion order.
                return o1.getLastOptTime() > o2.getLastOptTime() ? -1 : (o1.getLastOptTime() == o2.getLastOptTime()? 0 : 1);
            }
        });
    }
}
