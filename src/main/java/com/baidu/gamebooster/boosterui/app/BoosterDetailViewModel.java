/*
 * Serves the detail screen. Location lookups and updates pass straight through to
 * BoosterAppRepository, and opening a web page is published on openWebEvent wrapped in an Event.
 * The current boosted app and the running state are read from BoosterCore. startVPN stores the app
 * before starting the VPN and stopVPN clears it before stopping, so getCurrentBoosterApp returns
 * null once stopped.
 */
package com.baidu.gamebooster.boosterui.app;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.base.Callback;
import com.baidu.gamebooster.boosterengine.booster.base.Event;
import com.baidu.gamebooster.boosterengine.booster.data.BoosterAppRepository;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterEvent;
import com.baidu.gamebooster.boosterengine.booster.data.bean.BoosterLocationConfig;
import com.baidu.gamebooster.boosterengine.booster.data.bean.H5App;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBaseApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;

import java.util.List;

/**
 * Backs the detail screen; VPN start and stop go straight to the BoosterCore singleton.
 */
public class BoosterDetailViewModel extends ViewModel {
    private final MutableLiveData<Event<String>> _openWebEvent = new MutableLiveData<>();
    private final BoosterAppRepository boosterAppRepository;

    public BoosterDetailViewModel(BoosterAppRepository boosterAppRepository) {
        this.boosterAppRepository = boosterAppRepository;
    }

    public LiveData<Event<String>> openWebEvent() {
        return _openWebEvent;
    }

    @SuppressWarnings("unchecked")
    public void openWeb(String url) {
        // setValue must be called on the main thread, and it delivers the URL to active observers
        // of openWebEvent right away.
        _openWebEvent.setValue(new Event<>(url));
    }

    public IBaseApp getAppByUniqueID(String uniqueID) {
        return boosterAppRepository.getAppByUniqueID(uniqueID);
    }

    public LiveData<List<BoosterLocationConfig.BoosterLocation>> getBoosterLocations() {
        return boosterAppRepository.getBoosterLocations();
    }

    public String getBoosterLocationName(IBoosterApp boosterApp) {
        return boosterAppRepository.getBoosterLocationName(boosterApp);
    }

    public String getBoosterLocationKey(IBoosterApp boosterApp) {
        return boosterAppRepository.getBoosterLocationKey(boosterApp);
    }

    public void updateAppBoosterLocation(IBoosterApp boosterApp) {
        boosterAppRepository.updateAppBoosterLocation(boosterApp);
    }

    /**
     * Reads the current app from BoosterCore, like the other VPN calls here.
     */
    public IBoosterApp getCurrentBoosterApp() {
        return BoosterCore.get().getBoosterApp();
    }

    public boolean isBoostRunning() {
        return BoosterCore.get().isBoosterRunning();
    }

    public void clearBoosterApp() {
        BoosterCore.get().setBoosterApp(null);
    }

    public void setVPNStateCallback(@NonNull Callback<BoosterEvent> callback) {
        // Registers a forwarding wrapper instead of the caller's callback; each VPN state event is
        // passed on unchanged.
        BoosterCore.get().setVPNStateCallback(new Callback<BoosterEvent>() {
            @Override
            public void onResult(BoosterEvent event) {
                callback.onResult(event);
            }
        });
    }

    public void startVPN(IBoosterApp boosterApp) {
        // A null app is ignored, so the stored app and the VPN are left as they were.
        if (boosterApp == null) {
            return;
        }
        // An H5App is given BoosterCore's app package name before it is stored and passed to
        // startVpn.
        if ((boosterApp instanceof H5App) && BoosterCore.get() != null) {
            ((H5App) boosterApp).setPackageName(BoosterCore.get().getAppPackageName());
        }
        BoosterCore.get().setBoosterApp(boosterApp);
        BoosterCore.get().startVpn(boosterApp);
    }

    public void stopVPN() {
        // Clearing first means getCurrentBoosterApp returns null from here on, both here and in
        // BoosterListViewModel.stopVPNWhenBoosting.
        BoosterCore.get().setBoosterApp(null);
        BoosterCore.get().stopVpn();
    }
}
