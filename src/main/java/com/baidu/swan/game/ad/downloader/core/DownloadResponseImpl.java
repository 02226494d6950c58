/*
 * Receives download status from worker threads, persists it and hands it to the main thread.
 * onStatusChanged writes the info through the database controller unless it is DELETED, then posts
 * it as a Message. The main-looper handler reads the status and calls the matching method on the
 * info's own listener. Exceptions passed to handleException are dropped.
 */
package com.baidu.swan.game.ad.downloader.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.baidu.swan.game.ad.downloader.exception.DownloadException;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadDBController;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadResponse;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;
import com.baidu.swan.game.ad.downloader.model.DownloadState;

public class DownloadResponseImpl implements IDownloadResponse {

    public final IDownloadDBController mDownloadDBController;

    public DownloadResponseImpl(IDownloadDBController iDownloadDBController) {
        this.mDownloadDBController = iDownloadDBController;
    }

    /**
     * 状态回调, 这里负责将下载状态回调到主线程
     */
    @Override
    public void onStatusChanged(DownloadInfo info) {
        // A deleted download is skipped, so createOrUpdate does not write its record back.
        if (info.getStatus() != DownloadState.DELETED.value()) {
            mDownloadDBController.createOrUpdate(info);
        }
        // The id hash is only the message code; the info itself travels in obj, and posting
        // through the main-looper handler moves the listener calls onto the main thread whatever
        // thread called this.
        Message message = mHandler.obtainMessage(info.getId().hashCode());
        message.obj = info;
        message.sendToTarget();
    }

    @Override
    public void handleException(DownloadException e) {
    }

    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
            int status = downloadInfo.getStatus();
            // With no listener nothing is dispatched, but the status was already persisted by
            // onStatusChanged.
            if (downloadInfo.getDownloadListener() == null) {
                return;
            }
            // For example, a DOWNLOADING info with progress 40 and size 100 becomes
            // onDownloading(40, 100) on the main thread.
            switch (DownloadState.convert(status)) {
                case PREPARE_DOWNLOAD:
                    downloadInfo.getDownloadListener().onStart();
                    break;
                case DOWNLOADING:
                    downloadInfo.getDownloadListener().onDownloading(downloadInfo.getProgress(), downloadInfo.getSize());
                    break;
                case DOWNLOAD_PAUSED:
                    downloadInfo.getDownloadListener().onPaused(downloadInfo.getProgress(), downloadInfo.getSize());
                    break;
                case DOWNLOADED:
                    downloadInfo.getDownloadListener().onDownloadSuccess();
                    break;
                case DOWNLOAD_FAILED:
                    downloadInfo.getDownloadListener().onDownloadFailed(downloadInfo.getException());
                    break;
                case DELETED:
                    downloadInfo.getDownloadListener().onRemoved();
                    break;
                case WAIT:
                    downloadInfo.getDownloadListener().onWaited();
                    break;
                // Any other state, such as NOT_START, is persisted but gives no listener callback.
                default:
                    break;
            }
        }
    };
}
