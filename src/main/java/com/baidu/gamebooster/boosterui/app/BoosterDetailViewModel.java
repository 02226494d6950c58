package com.baidu.gamebooster.boosterui.app;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.api.BoosterEngine;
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
 * Backs the detail screen; VPN start and stop go straight to the BoosterEngine singleton.
 */
public class BoosterDetailViewModel extends ViewModel {
    private final MutableLiveData<Event<IBoosterApp>> _openWebEvent = new MutableLiveData<>();
    private final BoosterAppRepository boosterAppRepository;

    public BoosterDetailViewModel(BoosterAppRepository boosterAppRepository) {
        this.boosterAppRepository = boosterAppRepository;
    }

    public LiveData<Event<IBoosterApp>> openWebEvent() {
        return _openWebEvent;
    }

    @SuppressWarnings("unchecked")
    public void openWeb(String url) {
        _openWebEvent.setValue(new Event(url));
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
     * Reads the current app from BoosterCore, while the other VPN calls here go to BoosterEngine.
     */
    public IBoosterApp getCurrentBoosterApp() {
        return BoosterCore.get().getBoosterApp();
    }

    public boolean isBoostRunning() {
        return BoosterEngine.get().isBoosterRunning();
    }

    /**
     * Only clears the engine's current app; the VPN keeps running.
     */
    public void clearBoosterApp() {
        BoosterEngine.get().setBoosterApp(null);
    }

    /**
     * Each engine event is forwarded unchanged to the given callback.
     */
    public void setVPNStateCallback(@NonNull Callback<BoosterEvent> callback) {
        BoosterEngine.get().setVPNStateCallback(new Callback<BoosterEvent>() {
            @Override
            public void onResult(BoosterEvent event) {
                callback.onResult(event);
            }
        });
    }

    public void startVPN(IBoosterApp boosterApp) {
        // A null app is ignored, so neither the current app nor the VPN changes.
        if (boosterApp == null) {
            return;
        }
        // H5 apps are given the host package name from BoosterCore before the engine sees them.
        if ((boosterApp instanceof H5App) && BoosterCore.get() != null) {
            ((H5App) boosterApp).setPackageName(BoosterCore.get().getAppPackageName());
        }
        // The current app is set before the VPN starts, so it is already in place when startVpn
        // runs.
        BoosterEngine.get().setBoosterApp(boosterApp);
        BoosterEngine.get().startVpn(boosterApp);
    }

    public void stopVPN() {
        // The current app is cleared before the VPN is stopped, the reverse of the order in
        // startVPN.
        BoosterEngine.get().setBoosterApp(null);
        BoosterEngine.get().stopVpn();
    }
}
