package com.daldato.download.api;

import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;

/**
 * A screen's handle on the download of one package: its state (DownloadInfo.STATE_*, -1 when there
 * is no download), its progress, and what it hears of the download once synced to it.
 */
public abstract class DownloadTask implements DownloadManager.Listener {

    public int status = DownloadInfo.STATE_NONE;
    public int progress;
    public int speed;
    protected DownloadInfo info;

    /**
     * The package whose download this is.
     */
    public abstract String getTaskKey();

    public int getState() {
        return status;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    /**
     * Takes the download's state and progress as they are now.
     */
    public void attach(DownloadInfo info) {
        this.info = info;
        this.status = info != null ? info.state : DownloadInfo.STATE_NONE;
        this.progress = info != null ? info.getProgress() : 0;
    }

    @Override
    public void onProgress(DownloadInfo info, long current, long total, int bytesPerSec) {
        this.progress = total > 0 ? (int) (current * 100 / total) : 0;
        this.speed = bytesPerSec;
        onUpdate(0, progress);
    }

    @Override
    public void onStateChanged(DownloadInfo info, int state) {
        this.status = state == DownloadInfo.STATE_DELETED ? DownloadInfo.STATE_NONE : state;
        this.progress = info.getProgress();
        if (state == DownloadInfo.STATE_FAILED) {
            onError(state);
        } else {
            onUpdate(0, progress);
        }
    }

    /**
     * The download moved on (errCode 0) by addition percent.
     */
    protected abstract void onUpdate(int errCode, int addition);

    protected abstract void onError(int errCode);
}
