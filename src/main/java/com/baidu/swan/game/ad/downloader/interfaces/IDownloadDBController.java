/*
 * Persists DownloadInfo records: saving new or changed ones, and deleting them.
 */
package com.baidu.swan.game.ad.downloader.interfaces;

import com.baidu.swan.game.ad.downloader.model.DownloadInfo;

/**
 * The store of download records.
 */
public interface IDownloadDBController {
    void createOrUpdate(DownloadInfo info);

    void delete(DownloadInfo info);
}
