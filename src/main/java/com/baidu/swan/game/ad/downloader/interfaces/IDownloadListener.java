package com.baidu.swan.game.ad.downloader.interfaces;

import com.baidu.swan.game.ad.downloader.exception.DownloadException;

/**
 * What the owner of a download hears, on the main thread.
 */
public interface IDownloadListener {
    void onStart();

    void onDownloading(long progress, long size);

    void onPaused(long progress, long size);

    void onDownloadSuccess();

    void onDownloadFailed(DownloadException e);

    void onRemoved();

    void onWaited();
}
