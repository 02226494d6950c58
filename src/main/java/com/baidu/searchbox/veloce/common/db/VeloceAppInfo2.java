package com.baidu.searchbox.veloce.common.db;

/**
 * A plugin app as the package database keeps it.
 */
public class VeloceAppInfo2 {
    public enum InstallState {
        INSTALLED, NOT_INSTALLED
    }

    public String packageName;
    public String versionName;
    public int versionCode;
    public String md5;
    public long size;
    public String apkPath;
    /** The activity that ACTION_MAIN/CATEGORY_LAUNCHER opens, null when the app has none. */
    public String launcherActivity;
    public long lastUsedTime;
    /** A downloaded package of the app waits to be installed. */
    public boolean pending;
    public InstallState state = InstallState.NOT_INSTALLED;

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return versionName;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setState(InstallState state) {
        this.state = state;
    }

    public void setInstallState(InstallState state) {
        this.state = state;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
