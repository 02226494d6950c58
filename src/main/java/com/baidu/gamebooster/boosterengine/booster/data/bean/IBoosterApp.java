package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * An item that can be boosted: an installed game or an H5 game.
 */
public interface IBoosterApp extends IShowItem {
    String getPackageName();

    /**
     * What the item opens: the package name of an installed game, the URL of an H5 game.
     */
    String getKey();

    String getBoosterLocation();

    void setBoosterLocation(BoosterLocationConfig.BoosterLocation location);
}
