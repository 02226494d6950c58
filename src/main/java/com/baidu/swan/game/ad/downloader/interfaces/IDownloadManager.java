/*
 * A contract for driving DownloadInfo downloads through their lifecycle and finding a tracked one
 * by its id.
 */
package com.baidu.swan.game.ad.downloader.interfaces;

import com.baidu.swan.game.ad.downloader.model.DownloadInfo;

public interface IDownloadManager {
    void download(DownloadInfo info);

    void pause(DownloadInfo info);

    void resume(DownloadInfo info);

    void remove(DownloadInfo info);

    /**
     * The id is the one DownloadInfo was built with.
     */
    DownloadInfo getDownloadById(String id);

    void destroy();
}
