package com.baidu.gamebooster.boosterengine.booster.data.bean;

import java.util.Objects;

/**
 * A game of the discover config to download, with the state of its download (downloadStatus is
 * FileDownloader's status byte).
 */
public class DownloadApp implements IShowItem {

    /**
     * The package's file format; its lower-case name is the downloaded file's extension.
     */
    public enum InstallPkgType {
        APK, APKS, XAPK
    }

    public String configID;
    public String packageName;
    public String url;
    public String name;
    public String icon;
    public String verName;
    public int verCode;
    public String desc;
    public long size;
    public InstallPkgType installPkgType = InstallPkgType.APK;
    public long soFarBytes;
    public long totalBytes;
    public int speedBytes;
    public byte downloadStatus;
    public int downloadTaskID;
    public long lastOptTime;

    @Override
    public String getDBId() {
        return configID;
    }

    @Override
    public AppType getAppType() {
        return AppType.DownloadApp;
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
    public long getLastOptTime() {
        return lastOptTime;
    }

    @Override
    public void setLastOptTime(long lastOptTime) {
        this.lastOptTime = lastOptTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadApp)) {
            return false;
        }
        DownloadApp other = (DownloadApp) o;
        return Objects.equals(packageName, other.packageName) && Objects.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, url);
    }
}
