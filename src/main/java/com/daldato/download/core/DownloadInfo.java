package com.daldato.download.core;

import android.content.pm.PackageInfo;

/**
 * One APK download, as its row in the download provider holds it.
 */
public class DownloadInfo {

    public static final int STATE_NONE = -1;
    public static final int STATE_PENDING = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_DELETED = 5;
    public static final int STATE_DONE = 6;

    /** installState: not installed yet, installing, installed. */
    public static final int INSTALL_NONE = 0;
    public static final int INSTALL_RUNNING = 1;
    public static final int INSTALL_DONE = 2;

    public long id;
    public String url;
    public String pkgName;
    public String appName;
    public String category;
    public String versionName;
    public String filePath;
    public long totalSize;
    public long currentSize;
    public int state = STATE_NONE;
    public int installState = INSTALL_NONE;
    public long updateTime;
    /** The downloaded APK's package info, once it is done. */
    public PackageInfo packageInfo;

    /**
     * Done part in percent, 0 while the size is not known.
     */
    public int getProgress() {
        return totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
    }
}
