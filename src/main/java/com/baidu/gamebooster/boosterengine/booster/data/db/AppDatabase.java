/*
 * Declares the Room database that holds the `app` table. It hands out one process-wide instance
 * and adds two upsert helpers. Each helper reads the row by the app's DB id. It then inserts a
 * full new row when none exists, or changes a single column of the existing row and writes it back
 * through the DAO.
 */
package com.baidu.gamebooster.boosterengine.booster.data.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import android.content.Context;

import com.baidu.gamebooster.boosterengine.booster.data.bean.IBaseApp;
import com.baidu.gamebooster.boosterengine.booster.data.bean.IBoosterApp;

public abstract class AppDatabase extends RoomDatabase {

    public abstract AppDao appDao();

    /**
     * volatile lets the double-checked locking in with() publish a fully built instance to other
     * threads.
     */
    private static volatile AppDatabase sInstance;

    /**
     * The first call goes through Room.databaseBuilder for the file "boost-app"; later calls reuse
     * that instance. The application context keeps no Activity referenced.
     */
    public static AppDatabase with(Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "boost-app")
                            .build();
                }
            }
        }
        return sInstance;
    }

    /**
     * For an existing row only lastOptTime is refreshed, and the stored appType and location stay
     * as they are. A new row takes location from IBoosterApp, or "" for any other app.
     */
    public void updateAppLastOptTime(IBaseApp app) {
        AppTable appTable = appDao().findAppById(app.getDBId());
        if (null == appTable) {
            appTable = new AppTable();
            appTable.id = app.getDBId();
            appTable.appType = app.getAppType().toString();
            appTable.lastOptTime = app.getLastOptTime();
            if (app instanceof IBoosterApp) {
                appTable.location = ((IBoosterApp) app).getBoosterLocation();
            } else {
                appTable.location = "";
            }
            appDao().insert(appTable);
        } else {
            appTable.lastOptTime = app.getLastOptTime();
            appDao().update(appTable);
        }
    }

    /**
     * Mirrors updateAppLastOptTime, but for an existing row only location is replaced and the
     * stored lastOptTime is kept.
     */
    public void updateAppBoosterLocation(IBoosterApp boosterApp) {
        AppTable appTable = appDao().findAppById(boosterApp.getDBId());
        if (null == appTable) {
            appTable = new AppTable();
            appTable.id = boosterApp.getDBId();
            appTable.appType = boosterApp.getAppType().toString();
            appTable.lastOptTime = boosterApp.getLastOptTime();
            appTable.location = boosterApp.getBoosterLocation();
            appDao().insert(appTable);
        } else {
            appTable.location = boosterApp.getBoosterLocation();
            appDao().update(appTable);
        }
    }
}
