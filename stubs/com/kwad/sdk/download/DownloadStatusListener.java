// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the states of an ad app's download.
package com.kwad.sdk.download;

public interface DownloadStatusListener {
    void onIdle();

    void onProgress(int progress);

    void onDownloadFinished();

    void onInstalled();
}
