/*
 * One download's identity, source, target path and live progress, kept in a mutable bean. The
 * status is stored as a DownloadState int value and starts at NOT_START, and the creation time is
 * stamped when the object is built.
 */
package com.baidu.swan.game.ad.downloader.model;

import com.baidu.swan.game.ad.downloader.exception.DownloadException;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadListener;

/**
 * One ad app download: what is fetched from where to where, how far it is, and who hears of it.
 * The download thread writes progress and status while the main thread reads them.
 */
public class DownloadInfo {
    private String mId;
    private String mUri;
    private String mPackageName;
    private String mPath;
    /**
     * Volatile, so a write from the download thread is seen by the main thread's next read;
     * volatile long reads and writes are also atomic, unlike plain long ones.
     */
    private volatile long mProgress;
    private volatile long mSize;
    /**
     * Holds DownloadState.value(); DownloadState.convert maps it back, and a number no state has
     * reads as NOT_START.
     */
    private volatile int mStatus = DownloadState.NOT_START.value();
    /**
     * Milliseconds since the epoch, set once at construction; no setter changes it.
     */
    private long mCreateAt = System.currentTimeMillis();
    /**
     * Stays null until a failure is recorded; setting it leaves the status unchanged.
     */
    private volatile DownloadException mException;
    private IDownloadListener mDownloadListener;

    public DownloadInfo(String id, String uri, String path) {
        mId = id;
        mUri = uri;
        mPath = path;
    }

    public String getId() {
        return mId;
    }

    public String getUri() {
        return mUri;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPath() {
        return mPath;
    }

    public long getProgress() {
        return mProgress;
    }

    /**
     * Progress and size are written separately, so a reader can see progress 500 while size still
     * reads 0.
     */
    public void setProgress(long progress) {
        mProgress = progress;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public long getCreateAt() {
        return mCreateAt;
    }

    public DownloadException getException() {
        return mException;
    }

    public void setException(DownloadException exception) {
        mException = exception;
    }

    public IDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }
}
