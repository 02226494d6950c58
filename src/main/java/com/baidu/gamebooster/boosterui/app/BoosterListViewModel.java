/*
 * Feeds the my-list and discover screens by republishing repository and downloader LiveData
 * through MediatorLiveData fields. Each list from the repository is walked first, so every
 * DownloadApp, on its own or attached to an InstalledApp, is handed to the downloader before the
 * list reaches the UI. Each download state change is re-emitted as an Event on two channels, one
 * per screen. It also triggers a refresh of both repository lists, which comes back through the
 * list mediators. User actions such as opening a detail, downloading, installing or stopping the
 * VPN call the repository, downloader, installer or BoosterCore directly.
 */
package com.baidu.gamebooster.boosterui.app;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.annotation.Nullable;
import android.util.Log;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.BoosterAppRepository;
import com.baidu.gamebooster.boosterengine.booster.data.bean.AppType;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IShowItem;
import com.baidu.gamebooster.boosterengine.booster.data.bean.InstalledApp;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.AppInstaller;

import java.util.List;

public class BoosterListViewModel extends ViewModel {
    /**
     * Navigation requests for the detail screen, observed by the my-list fragment.
     */
    private final MutableLiveData<Event<IBoosterApp>> _openBoosterDetailEvent = new MutableLiveData<>();
    private final MediatorLiveData<List<IShowItem>> _installedAppsAndH5AppsAndValidDownloadAppsLiveData = new MediatorLiveData<>();
    private final MediatorLiveData<List<IShowItem>> _downloadInstalledAppsAndDownloadAppsLiveData = new MediatorLiveData<>();
    /**
     * A MediatorLiveData listens to its sources only while it has an active observer, so each
     * download event channel works only while its screen observes it. Both channels watch the same
     * downloader source. With both observed, one state change runs both observers below and
     * reaches each repository refresh twice.
     */
    private final MediatorLiveData<Event<DownloadApp>> _myListDownloadAppEvent = new MediatorLiveData<>();
    private final MediatorLiveData<Event<DownloadApp>> _discoverListDownloadAppEvent = new MediatorLiveData<>();
    private final BoosterAppRepository boosterAppRepository;
    private final Downloader downloader;
    private final AppInstaller appInstaller;

    public BoosterListViewModel(BoosterAppRepository boosterAppRepository, Downloader downloader, AppInstaller appInstaller) {
        this.boosterAppRepository = boosterAppRepository;
        this.downloader = downloader;
        this.appInstaller = appInstaller;
        // The downloader gets every item's download record before setValue, so the UI sees the
        // list only after that. Items of other types pass through untouched.
        _installedAppsAndH5AppsAndValidDownloadAppsLiveData.addSource(boosterAppRepository.observeInstalledAppsAndH5AppsAndValidDownloadStatusApps(), new Observer<List<IShowItem>>() {
            @Override
            public void onChanged(@Nullable List<IShowItem> iShowItems) {
                for (IShowItem showItem : iShowItems) {
                    if (showItem.getAppType().equals(AppType.DownloadApp)) {
                        DownloadApp downloadApp = (DownloadApp) showItem;
                        downloader.updateDownloadApp(downloadApp);
                    }
                    if (showItem.getAppType().equals(AppType.InstalledApp)) {
                        InstalledApp installedApp = (InstalledApp) showItem;
                        // An InstalledApp may carry a DownloadApp, and it is forwarded only when
                        // one is present.
                        if (installedApp.downloadApp != null) {
                            downloader.updateDownloadApp(installedApp.downloadApp);
                        }
                    }
                }
                _installedAppsAndH5AppsAndValidDownloadAppsLiveData.setValue(iShowItems);
            }
        });
        // Same walk as the list above, applied to the discover list source.
        _downloadInstalledAppsAndDownloadAppsLiveData.addSource(boosterAppRepository.observeDownloadInstalledAppsAndDownloadApps(), new Observer<List<IShowItem>>() {
            @Override
            public void onChanged(@Nullable List<IShowItem> iShowItems) {
                for (IShowItem showItem : iShowItems) {
                    if (showItem.getAppType().equals(AppType.DownloadApp)) {
                        DownloadApp downloadApp = (DownloadApp) showItem;
                        downloader.updateDownloadApp(downloadApp);
                    }
                    if (showItem.getAppType().equals(AppType.InstalledApp)) {
                        InstalledApp installedApp = (InstalledApp) showItem;
                        if (installedApp.downloadApp != null) {
                            downloader.updateDownloadApp(installedApp.downloadApp);
                        }
                    }
                }
                _downloadInstalledAppsAndDownloadAppsLiveData.setValue(iShowItems);
            }
        });
        _myListDownloadAppEvent.addSource(downloader.observeDownloadAppState(), new Observer<DownloadApp>() {
            @Override
            public void onChanged(@Nullable DownloadApp downloadApp) {
                Log.d("######","1.myList download event");
                // The event is published first, and setValue delivers it to active observers at
                // once. Only then are both lists refreshed for the changed app.
                _myListDownloadAppEvent.setValue(new Event<>(downloadApp));
                boosterAppRepository.installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh(downloadApp);
                boosterAppRepository.downloadInstalledAppsAndDownloadAppsRefresh(downloadApp);

            }
        });
        _discoverListDownloadAppEvent.addSource(downloader.observeDownloadAppState(), new Observer<DownloadApp>() {
            @Override
            public void onChanged(@Nullable DownloadApp downloadApp) {
                Log.d("######","2.discover download event");
                _discoverListDownloadAppEvent.setValue(new Event<>(downloadApp));
                boosterAppRepository.installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh(downloadApp);
                boosterAppRepository.downloadInstalledAppsAndDownloadAppsRefresh(downloadApp);
            }
        });
    }

    public LiveData<Event<IBoosterApp>> openBoosterDetailEvent() {
        return _openBoosterDetailEvent;
    }

    /**
     * The detail event is delivered before the repository records the app's last operation time.
     */
    public void openBoosterDetail(IBoosterApp iBoosterApp) {
        _openBoosterDetailEvent.setValue(new Event<>(iBoosterApp));
        boosterAppRepository.updateAppLastOptTime(iBoosterApp);
    }

    /**
     * Refreshes both lists with no particular app, whereas myListRefresh and discoverRefresh each
     * refresh only one.
     */
    public void refetchData() {
        boosterAppRepository.installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh();
        boosterAppRepository.downloadInstalledAppsAndDownloadAppsRefresh();
    }

    public LiveData<Integer> observerDiscoverStatus() {
        return boosterAppRepository.getDiscoverStatusLiveData();
    }

    public LiveData<List<IShowItem>> observeInstalledAppsAndH5AppsValidDownloadStatusApps() {
        return _installedAppsAndH5AppsAndValidDownloadAppsLiveData;
    }

    public LiveData<List<IShowItem>> observeDownloadInstalledAppsAndDownloadApps() {
        return _downloadInstalledAppsAndDownloadAppsLiveData;
    }

    public LiveData<Event<DownloadApp>> observeMyListDownloadEvent() {
        return _myListDownloadAppEvent;
    }

    public LiveData<Event<DownloadApp>> observeDiscoverListDownloadEvent() {
        return _discoverListDownloadAppEvent;
    }

    /**
     * The downloader acts first, then the repository records the app's last operation time.
     * pauseDownload and deleteDownload follow the same order, while install only calls the
     * installer.
     */
    public void startDownload(DownloadApp downloadApp) {
        downloader.startDownload(downloadApp);
        boosterAppRepository.updateAppLastOptTime(downloadApp);
    }

    public void pauseDownload(DownloadApp downloadApp) {
        downloader.pauseDownload(downloadApp);
        boosterAppRepository.updateAppLastOptTime(downloadApp);
    }

    public void deleteDownload(DownloadApp downloadApp) {
        downloader.delDownloadTask(downloadApp);
        boosterAppRepository.updateAppLastOptTime(downloadApp);
    }

    public void install(DownloadApp downloadApp) {
        appInstaller.install(downloadApp);
    }

    public LiveData<List<BoosterLocationConfig.BoosterLocation>> getBoosterLocations() {
        return boosterAppRepository.getBoosterLocations();
    }

    public String getBoosterLocationName(IBoosterApp boosterApp) {
        return boosterAppRepository.getBoosterLocationName(boosterApp);
    }

    public void updateAppBoosterLocation(IBoosterApp boosterApp) {
        boosterAppRepository.updateAppBoosterLocation(boosterApp);
    }

    public IBoosterApp getCurrentBoosterApp() {
        return BoosterCore.get().getBoosterApp();
    }

    public void myListRefresh() {
        boosterAppRepository.installedAppsAndH5AppsAndValidDownloadStatusAppsRefresh();
    }

    public void discoverRefresh() {
        boosterAppRepository.downloadInstalledAppsAndDownloadAppsRefresh();
    }

    /**
     * Stops only when BoosterCore holds an app, which BoosterDetailViewModel.startVPN sets and
     * stopVPN clears.
     */
    public void stopVPNWhenBoosting() {
        if (getCurrentBoosterApp() != null) {
            stopVPN();
        }
    }

    public void stopVPN() {
        // Clearing the stored app first makes a later stopVPNWhenBoosting a no-op.
        BoosterCore.get().setBoosterApp(null);
        BoosterCore.get().stopVpn();
    }

    public LiveData<Boolean> requestVPN() {
        return BoosterCore.get().requestVPN();
    }

    public boolean isAuthVPN() {
        return BoosterCore.get().isAuthVPN();
    }

    /**
     * Finds the row showing a download: a DownloadApp row equal to it, or an InstalledApp row
     * whose attached DownloadApp equals it. For example, rows [InstalledApp with no download,
     * DownloadApp d] searched for d skip the first row and return 1. Other row types are passed
     * over, and -1 means no row matched.
     */
    public int indexOfDownloadApp(List<IShowItem> showItems, DownloadApp downloadApp) {
        for (IShowItem showItem : showItems) {
            if (showItem.getAppType().equals(AppType.DownloadApp)) {
                if (showItem.equals(downloadApp)) {
                    return showItems.indexOf(showItem);
                }
                continue;
            }

            if (showItem.getAppType().equals(AppType.InstalledApp)) {
                InstalledApp installedApp = (InstalledApp) showItem;
                if (installedApp.downloadApp != null && installedApp.downloadApp.equals(downloadApp)) {
                    return showItems.indexOf(showItem);
                }
            }
        }
        return -1;
    }

    /**
     * Counts downloading apps among all of BoosterCore's download apps and compares the count with
     * 3; true only when exactly three are downloading.
     */
    public boolean isMaxDownloadCount() {
        return downloader.getDownloadingCount(BoosterCore.get().getAllDownloadApps()) == 3;
    }
}
