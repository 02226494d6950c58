/*
 * A unit of download work, begun by calling start.
 */
package com.baidu.swan.game.ad.downloader.interfaces;

public interface IDownloadTask {
    void start();
}
