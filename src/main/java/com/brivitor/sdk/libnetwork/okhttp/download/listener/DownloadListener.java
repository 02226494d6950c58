/*
 * Base callback for one download's lifecycle: DownloadManager2 calls onStart when a task enters
 * the pending queue and onStop when its observer disposes, and each subclass must supply onFinish.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.listener;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

/**
 * Download-Callback Wrapper
 *
 */

public abstract class DownloadListener {

    public void onPrepare(DownloadInfo2 downloadInfo2) {
        A.V(-14869, this, downloadInfo2);
    }

    public void onStart(DownloadInfo2 downloadInfo2) {
        A.V(-14872, this, downloadInfo2);
    }


    public abstract void onFinish(DownloadInfo2 downloadInfo2);

    public void onStop(DownloadInfo2 downloadInfo2) {
        A.V(-14871, this, downloadInfo2);
    }
}
