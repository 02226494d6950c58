package com.baidu.swan.game.ad.downloader.interfaces;

import com.baidu.swan.game.ad.downloader.model.DownloadState;

/**
 * What an ad's download button hears of its app's download and install.
 */
public interface IDownloadCallback {
    void onProgressChange(int progress);

    void onStateChange(DownloadState state, int progress);

    void onInstall();

    String onAppOpen();

    void onShowButton(boolean show);

    void onPackageNameChange(String pkgName);
}
