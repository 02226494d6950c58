package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * The kind of an item in the booster's lists; its name is stored in the `app` table's appType.
 */
public enum AppType {
    DownloadApp,
    InstalledApp,
    H5App
}
