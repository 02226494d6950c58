/*
 * Creates this package's view models using the repository, downloader and installer from the
 * BoosterCore singleton. getViewModel builds a new factory on each call. ViewModelProvider returns
 * the instance already stored for that owner and class, so create runs only the first time.
 */
package com.baidu.gamebooster.boosterui.app;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.annotation.NonNull;

import com.baidu.gamebooster.boosterengine.booster.base.BoosterCore;
import com.baidu.gamebooster.boosterengine.booster.data.BoosterAppRepository;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.AppInstaller;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final BoosterAppRepository boosterAppRepository;
    private final Downloader downloader;
    private final AppInstaller appInstaller;

    public ViewModelFactory(BoosterAppRepository boosterAppRepository, Downloader downloader, AppInstaller appInstaller) {
        this.boosterAppRepository = boosterAppRepository;
        this.downloader = downloader;
        this.appInstaller = appInstaller;
    }

    public static <T extends ViewModel> T getViewModel(@NonNull ViewModelStoreOwner ower, @NonNull Class<T> clazz) {
        ViewModelFactory viewModelFactory = new ViewModelFactory(
                BoosterCore.get().getBoosterAppRepository(),
                BoosterCore.get().getDownloader(),
                BoosterCore.get().getAppInstaller()
        );

        return new ViewModelProvider(ower, viewModelFactory).get(clazz);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> clazz) {
        // isAssignableFrom matches the requested class or any supertype of it. For example, asking
        // for ViewModel.class matches this first branch and gets a BoosterListViewModel. A class
        // matching neither branch gets a NoneViewModel.
        if (clazz.isAssignableFrom(BoosterListViewModel.class)) {
            return (T) new BoosterListViewModel(boosterAppRepository, downloader, appInstaller);
        } else if (clazz.isAssignableFrom(BoosterDetailViewModel.class)) {
            return (T) new BoosterDetailViewModel(boosterAppRepository);
        } else {
            return (T) new NoneViewModel();
        }
    }
}
