package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * An item that the lists show.
 */
public interface IShowItem extends IBaseApp {
    String getUniqueID();

    String getName();

    /**
     * The icon's URL, or for an installed app its package name (the icon is read from the device).
     */
    String getIconHolder();
}
