/*
 * A sink for a download's progress: status changes arrive with the whole DownloadInfo, and
 * failures as a DownloadException.
 */
package com.baidu.swan.game.ad.downloader.interfaces;

import com.baidu.swan.game.ad.downloader.exception.DownloadException;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;

/**
 * Where a download reports its changes.
 */
public interface IDownloadResponse {
    void onStatusChanged(DownloadInfo info);

    void handleException(DownloadException e);
}
