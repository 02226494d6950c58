/*
 * The address and target path are fixed at creation; size, progress, listener and callback-thread
 * choice are set as the download goes. Two infos with the same url and filePath are equal whatever
 * their progress, so a set or map of them holds one task per address and file.
 */
package com.brivitor.sdk.libnetwork.okhttp.download;

import com.brivitor.sdk.libnetwork.okhttp.download.listener.DownloadListener;

import java.util.Objects;

/**
 * A file to download: its address, where it goes, its size and how much of it is written; one
 * task is one address into one file.
 */
public class DownloadInfo2 {

    private final String url;
    private final String filePath;
    /**
     * Stays 0 until set; nothing here keeps currentSize within it.
     */
    private long totalSize;
    private long currentSize;
    private DownloadListener listener;
    private boolean callbackInCurrentThread;

    public DownloadInfo2(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isCallbackInCurrentThread() {
        return callbackInCurrentThread;
    }

    public void setCallbackInCurrentThread(boolean callbackInCurrentThread) {
        this.callbackInCurrentThread = callbackInCurrentThread;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadInfo2)) {
            return false;
        }
        DownloadInfo2 other = (DownloadInfo2) o;
        // Only the two final fields are compared, so changing progress never changes equality or
        // the hash, and a stored key stays findable as the download advances. Objects.equals makes
        // two null urls equal.
        return Objects.equals(url, other.url) && Objects.equals(filePath, other.filePath);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal infos always hash alike.
        return Objects.hash(url, filePath);
    }
}
