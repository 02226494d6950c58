package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * An item with a row in the `app` table: its id there, its kind and the time the user last acted
 * on it (download, install, boost).
 */
public interface IBaseApp {
    String getDBId();

    AppType getAppType();

    long getLastOptTime();

    void setLastOptTime(long lastOptTime);
}
