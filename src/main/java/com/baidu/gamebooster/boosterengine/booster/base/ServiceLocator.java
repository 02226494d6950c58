/*
 * Builds and caches the single BoosterAppRepository, wiring in its installed-app, discover-config,
 * location-config, database and downloader sources. Every call after the first returns the same
 * instance.
 */
package com.baidu.gamebooster.boosterengine.booster.base;

import android.content.Context;

import com.baidu.gamebooster.boosterengine.booster.data.BoosterAppRepository;
import com.baidu.gamebooster.boosterengine.booster.data.db.AppDatabase;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.BoosterLocationConfigDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.DiscoverConfigDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.InstalledAppDataSource;
import com.baidu.gamebooster.boosterengine.booster.data.sourcedata.LegalGameDataSource;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;

public final class ServiceLocator {

    private static BoosterAppRepository boosterAppRepository;
    private static final Object lock = new Object();

    public static BoosterAppRepository provideBoosterAppRepository(Context context){
        // The lock makes concurrent first calls build only one repository, and later calls just
        // return the cached one.
        synchronized (lock){
            if(boosterAppRepository == null){
                // The context from the first call is the one passed to every source. Contexts
                // passed on later calls are ignored.
                boosterAppRepository = new BoosterAppRepository(
                        new InstalledAppDataSource(context, new LegalGameDataSource(context)),
                        new DiscoverConfigDataSource(context),
                        new BoosterLocationConfigDataSource(context),
                        AppDatabase.with(context),
                        Downloader.with(context)
                );
            }
            return boosterAppRepository;
        }
    }
}
