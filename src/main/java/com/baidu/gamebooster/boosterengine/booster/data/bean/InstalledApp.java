package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * A whitelisted game installed on the device; downloadApp is the offer of a newer version, if any.
 */
public class InstalledApp extends BaseApp {
    public String name;
    public String packageName;
    public String versionName;
    public int uid;
    public int versionCode;
    public long firstInstallTime;
    public long lastUpdateTime;
    public DownloadApp downloadApp;

    @Override
    public String getDBId() {
        return packageName;
    }

    @Override
    public AppType getAppType() {
        return AppType.InstalledApp;
    }

    @Override
    public String getUniqueID() {
        return packageName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIconHolder() {
        return packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getKey() {
        return packageName;
    }
}
