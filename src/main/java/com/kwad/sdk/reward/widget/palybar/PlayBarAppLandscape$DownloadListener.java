package com.kwad.sdk.reward.widget.palybar;

import android.text.TextUtils;

import com.kwad.sdk.download.DownloadStatusListener;
import com.kwad.sdk.utils.ResourceUtil;

/**
 * Turns download state into button text. It reads playBar.adInfo, so bind must have run first.
 */
final class PlayBarAppLandscape$DownloadListener implements DownloadStatusListener {

    final PlayBarAppLandscape playBar;

    PlayBarAppLandscape$DownloadListener(PlayBarAppLandscape landscape) {
        playBar = landscape;
    }

    @Override
    public void onIdle() {
        if (!TextUtils.isEmpty(playBar.adInfo.adBaseInfo.adActionDescription)) {
            playBar.downloadButton.setProgressText(playBar.adInfo.adBaseInfo.adActionDescription, 0);
        } else {
            playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_now"), 0);
        }
    }

    @Override
    public void onProgress(int progress) {
        // progress drives both the percent text and the bar value. For example, 42 gives text
        // ending in 42% and a bar value of 42.
        playBar.downloadButton.setProgressText("下载中  " + progress + "%", progress);
    }

    @Override
    public void onDownloadFinished() {
        playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_install"), 0);
    }

    @Override
    public void onInstalled() {
        playBar.downloadButton.setProgressText(ResourceUtil.getString(playBar.getContext(), "ksad_download_open"), 0);
    }
}
