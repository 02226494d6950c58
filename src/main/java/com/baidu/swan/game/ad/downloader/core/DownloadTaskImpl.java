/*
 * Runs one download on a shared executor and reports its progress. start submits a DownloadThread
 * with this task as its progress listener. onProgress throttles status publishing to one per
 * second. onDownloadSuccess confirms the file is complete, records its package name, publishes
 * DOWNLOADED and tells the task listener. The listener also decides through isCurrent whether this
 * task still counts.
 */
package com.baidu.swan.game.ad.downloader.core;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadResponse;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadTask;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;
import com.baidu.swan.game.ad.downloader.model.DownloadState;
import com.baidu.swan.game.ad.utils.ApkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载任务
 */
public class DownloadTaskImpl implements IDownloadTask, DownloadThread.DownloadProgressListener {

    public final IDownloadResponse mDownloadResponse;
    public final DownloadInfo mDownloadInfo;
    public final ExecutorService mExecutorService;
    /**
     * Set at construction, so no progress is published until over a second after the task was
     * created.
     */
    public long mLastRefreshTime = System.currentTimeMillis();
    /**
     * Marks a publish in progress, so concurrent onProgress calls can leave without waiting.
     */
    public volatile AtomicBoolean mIsComputerDownload = new AtomicBoolean(false);
    public final DownloadTaskListener mDownloadTaskListener;

    public DownloadTaskImpl(ExecutorService executorService, IDownloadResponse downloadResponse, DownloadInfo info, DownloadTaskListener listener) {
        mExecutorService = executorService;
        this.mDownloadResponse = downloadResponse;
        this.mDownloadInfo = info;
        this.mDownloadTaskListener = listener;
    }

    public void onDownloadSuccess() {
        // Only a complete file counts: if progress is below size, nothing is published and the
        // listener is not told.
        if (mDownloadInfo.getProgress() == mDownloadInfo.getSize()) {
            // 从下载好的文件中解析出包名后设置进去
            String packageName = ApkUtils.parsePackageName(AppRuntime.getAppContext(), mDownloadInfo.getPath());
            mDownloadInfo.setPackageName(packageName);
            mDownloadInfo.setStatus(DownloadState.DOWNLOADED.value());
            mDownloadResponse.onStatusChanged(mDownloadInfo);
            if (mDownloadTaskListener != null) {
                mDownloadTaskListener.onDownloadSuccess(mDownloadInfo);
            }
        }
    }

    /**
     * The thread failed; the listener hears of it before DOWNLOAD_FAILED is published, so a retry
     * on that status starts the download again.
     */
    public void onDownloadFailed() {
        if (mDownloadTaskListener != null) {
            mDownloadTaskListener.onDownloadFailed(mDownloadInfo);
        }
    }

    /**
     * False once the manager has let go of this task (paused or removed it, or run a new one).
     */
    public boolean isCurrent() {
        return mDownloadTaskListener == null || mDownloadTaskListener.isCurrent(this);
    }

    @Override
    public void onProgress() {
        // A caller that finds a publish running drops its update instead of blocking the download
        // thread; a later call publishes the newer progress.
        if (mIsComputerDownload.get()){
            return;
        }
        synchronized (this) {
            if (mIsComputerDownload.get()) {
                return;
            }
            mIsComputerDownload.set(true);
            long currentTime = System.currentTimeMillis();
            // With the last refresh at 0 ms, calls at 400 ms and 1000 ms publish nothing and a
            // call at 1200 ms publishes and moves the mark to 1200.
            if (currentTime - mLastRefreshTime > 1000) {
                mDownloadResponse.onStatusChanged(mDownloadInfo);
                mLastRefreshTime = currentTime;
            }
            mIsComputerDownload.set(false);
        }
    }

    public void start() {
        DownloadThread downloadThread = new DownloadThread(mDownloadResponse, mDownloadInfo, this);
        // Returns at once; the download runs on the executor, and this task gets its progress
        // callbacks.
        mExecutorService.submit(downloadThread);
    }

    public interface DownloadTaskListener {
        void onDownloadSuccess(DownloadInfo info);

        void onDownloadFailed(DownloadInfo info);

        boolean isCurrent(DownloadTaskImpl task);
    }

}
