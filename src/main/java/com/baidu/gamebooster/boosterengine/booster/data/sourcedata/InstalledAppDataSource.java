/*
 * Keeps an in-memory map of installed apps whose package names appear in the legal game list, and
 * publishes snapshots of it through LiveData. A full PackageManager scan fills the map when it is
 * observed while empty. After that, app-added and app-removed events from BoosterCore patch the
 * map one package at a time on the disk executor; the two event sources are merged into one
 * stream. Each runnable ends by posting a fresh copy of the map's values, so observers get a new
 * list every time. The legal game lookup table is built lazily from LegalGameDataSource the first
 * time a scan or an add runs.
 */
package com.baidu.gamebooster.boosterengine.booster.data.sourcedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamebooster.boosterengine.booster.base.BaseDataSource;
import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.LegalGame;
import com.baidu.gamebooster.boosterengine.booster.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InstalledAppDataSource extends BaseDataSource {


    private final LegalGameDataSource legalGameDataSource;

    /**
     * Receives a new list after every scan, add or remove. postValue lets the disk-executor
     * threads publish it.
     */
    private final MutableLiveData<List<InstalledApp>> liveData = new MutableLiveData<>();

    /**
     * Synchronized because the disk-executor runnables write it while getLegalInstalledApps and
     * observeLegalInstalledApps read it from other threads.
     */
    private final Map<String, InstalledApp> legalInstalledAppsCache = Collections.synchronizedMap(new HashMap<String, InstalledApp>());

    /**
     * Maps package name to legal game. loadLegalGameCache fills it, and the runnables then only
     * read it.
     */
    private final Map<String, LegalGame> legalGameCache = new HashMap<>();

    /**
     * Re-emits each added or removed package name, so callers can react to the event itself,
     * separately from the list update.
     */
    private final MediatorLiveData<String> _appEvent = new MediatorLiveData<>();


    public InstalledAppDataSource(Context context, LegalGameDataSource legalGameDataSource) {
        super(context);
        this.legalGameDataSource = legalGameDataSource;

        // MediatorLiveData observes its sources only while it has an active observer. Install and
        // removal events therefore reach the cache only while something observes appEvent().
        _appEvent.addSource(BoosterCore.get().appAddedEvent(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String result) {
                _appEvent.setValue(result);
                // The event is forwarded before the cache update is queued, so appEvent observers
                // can see the name before the list reflects it.
                appExecutors().diskIO().execute(new AddDeviceApp(result));
            }
        });

        _appEvent.addSource(BoosterCore.get().appRemovedEvent(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String result) {
                _appEvent.setValue(result);
                appExecutors().diskIO().execute(new RemoveDeviceApp(result));
            }
        });
    }


    /**
     * Stops at the first element equal to target. A null element throws, and an empty array gives
     * false.
     */
    private static boolean contains(String[] strArr, String target) {
        boolean flag = false;
        for (String str : strArr) {
            if (str.equals(target)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public LiveData<String> appEvent() {
        return _appEvent;
    }


    public boolean isInstalledApp(String packageName) {
        return AppUtils.isInstalled(context, packageName);
    }

    /**
     * 打开页面采用异步process，从磁盘中读取数据。
     */
    public LiveData<List<InstalledApp>> observeLegalInstalledApps() {

        // A non-empty cache is posted at once with no rescan. An empty cache triggers a full scan
        // on every call, including when simply no legal game is installed.
        if (legalInstalledAppsCache.size() > 0) {
            liveData.postValue(new ArrayList<>(legalInstalledAppsCache.values()));
        } else {
            appExecutors().diskIO().execute(new FetchDeviceAppList());
        }

        return liveData;
    }

    /**
     * 直接使用内存数据
     */
    public List<InstalledApp> getLegalInstalledApps() {
        // Returns a copy of the values, so later changes to the cache do not alter the caller's
        // list. It is empty until a scan or an add has run.
        return new ArrayList<>(legalInstalledAppsCache.values());
    }


    private void loadLegalGameCache() {
        // An empty map is taken to mean "not yet loaded", so an empty legal game list is re-read
        // on every call. With duplicate package names, the last entry wins.
        if (legalGameCache.size() == 0) {
            List<LegalGame> legalGames = legalGameDataSource.getConfig();
            for (LegalGame game : legalGames) {
                legalGameCache.put(game.package_name, game);
            }
        }
    }

    private class FetchDeviceAppList implements Runnable {

        @Override
        public void run() {

            loadLegalGameCache();

            // Clearing first drops apps uninstalled since the last scan. During the rescan,
            // readers can briefly see a partly filled map.
            legalInstalledAppsCache.clear();
            try {

                PackageManager pm = context.getPackageManager();
                // Flag 0 requests basic package info only. A package is kept only when its name is
                // a key in the legal game table.
                List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

                for (int i = 0; i < packageInfos.size(); i++) {
                    String packageName = packageInfos.get(i).packageName;
                    if (!TextUtils.isEmpty(packageName)) {
                        LegalGame legalGame = legalGameCache.get(packageName);
                        if (legalGame != null) {
                            legalInstalledAppsCache.put(packageName, getInstalledAppInfoByPackageInfo(packageInfos.get(i), pm));
                        }
                    }
                }

            } catch (Exception e) {
            }
            // Posted even if the scan threw part way through, so observers get whatever was
            // collected before the failure.
            liveData.postValue(new ArrayList<>(legalInstalledAppsCache.values()));
        }
    }


    private class AddDeviceApp implements Runnable {

        private final String package_name;

        public AddDeviceApp(String package_name) {
            this.package_name = package_name;
        }

        @Override
        public void run() {
            // The legal table must be loaded before the containsKey check below, because this can
            // run before any full scan has.
            loadLegalGameCache();
            Log.d("######", "AddDeviceApp:" + package_name);
            Log.d("######", "legalGameCache:" + legalGameCache.containsKey(package_name));
            Log.d("######", "appsCache:" + legalInstalledAppsCache.containsKey(package_name));
            PackageInfo packageInfo;
            PackageManager packageManager = context.getPackageManager();

            if (!TextUtils.isEmpty(package_name)) {
                // Only legal games are added. getPackageInfo throws if the package is already
                // gone; the exception is printed and the map stays as it was.
                if (legalGameCache.containsKey(package_name)) {
                    try {
                        packageInfo = packageManager.getPackageInfo(package_name, 0);
                        legalInstalledAppsCache.put(
                                package_name, getInstalledAppInfoByPackageInfo(
                                        packageInfo,
                                        packageManager));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Posted whether or not the map changed, so observers also get a list for non-legal
            // installs.
            liveData.postValue(new ArrayList<>(legalInstalledAppsCache.values()));
        }
    }

    private class RemoveDeviceApp implements Runnable {

        private final String packageName;

        public RemoveDeviceApp(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            Log.d("######", "RemoveDeviceApp:" + packageName);
            Log.d("######", "appsCache:" + legalInstalledAppsCache.containsKey(packageName));

            // Removal needs no legal-table lookup. A package missing from the cache is ignored,
            // and the list is posted regardless.
            if (!TextUtils.isEmpty(packageName)) {
                if (legalInstalledAppsCache.containsKey(packageName)) {
                    try {
                        legalInstalledAppsCache.remove(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            liveData.postValue(new ArrayList<>(legalInstalledAppsCache.values()));
        }
    }

    /**
     * Copies the display label, package name, uid, version code and name, and install and update
     * times from the PackageInfo. loadLabel resolves the label through the PackageManager.
     */
    private InstalledApp getInstalledAppInfoByPackageInfo(PackageInfo info, PackageManager pm) {
        InstalledApp installedApp = new InstalledApp();
        installedApp.name = info.applicationInfo.loadLabel(pm).toString();
        installedApp.packageName = info.packageName;
        installedApp.uid = info.applicationInfo.uid;
        installedApp.versionCode = info.versionCode;
        installedApp.versionName = info.versionName;
        installedApp.firstInstallTime = info.firstInstallTime;
        installedApp.lastUpdateTime = info.lastUpdateTime;
        return installedApp;
    }


}
