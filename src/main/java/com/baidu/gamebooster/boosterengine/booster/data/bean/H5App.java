package com.baidu.gamebooster.boosterengine.booster.data.bean;

/**
 * A web game of the discover config: it is played in the host app, so the host's package is the
 * one boosted.
 */
public class H5App extends BaseApp {
    public String configID;
    public String name;
    public String icon;
    public String url;
    public String packageName;

    @Override
    public String getDBId() {
        return configID;
    }

    @Override
    public AppType getAppType() {
        return AppType.H5App;
    }

    @Override
    public String getUniqueID() {
        return configID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIconHolder() {
        return icon;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getKey() {
        return url;
    }
}
