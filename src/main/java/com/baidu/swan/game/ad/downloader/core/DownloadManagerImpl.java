/*
 * Keeps every download it was given in mDownloads by id, and in mRunning the one task currently
 * allowed to run for each id. A thread keeps writing only while its task is the one stored in
 * mRunning, which isCurrent checks. So pausing, removing and destroying just drop the entry and
 * set a status, and the thread stops at its next check. Tasks share a fixed pool of
 * getDownloadThread threads, so extra tasks queue.
 */
package com.baidu.swan.game.ad.downloader.core;

import android.content.Context;

import com.baidu.swan.game.ad.downloader.config.DownloadConfig;
import com.baidu.swan.game.ad.downloader.db.DefaultDownloadDBController;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadManager;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadResponse;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;
import com.baidu.swan.game.ad.downloader.model.DownloadState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad app downloads of the process: at most DownloadConfig.DOWNLOAD_THREAD run at once, the
 * others wait. Every change of a download goes to the store and to its listener.
 */
public final class DownloadManagerImpl implements IDownloadManager, DownloadTaskImpl.DownloadTaskListener {

    private static DownloadManagerImpl sInstance;

    private final DownloadConfig mConfig;
    private final ExecutorService mExecutorService;
    private final IDownloadResponse mDownloadResponse;
    private final Map<String, DownloadInfo> mDownloads = new ConcurrentHashMap<>();
    private final Map<String, DownloadTaskImpl> mRunning = new ConcurrentHashMap<>();

    private DownloadManagerImpl(Context context, DownloadConfig config) {
        if (config == null) {
            // With no config the defaults are used; a config without a store gets the SQLite one,
            // set on the config itself.
            config = new DownloadConfig();
        }
        if (config.getDownloadDBController() == null) {
            config.setDownloadDBController(new DefaultDownloadDBController(context));
        }
        mConfig = config;
        // The pool size is read once here; changing the config later does not resize the pool.
        mExecutorService = Executors.newFixedThreadPool(config.getDownloadThread());
        mDownloadResponse = new DownloadResponseImpl(config.getDownloadDBController());
    }

    /**
     * The one manager; the config (null for the default one, with its SQLite store) counts on the
     * first call and after destroy().
     */
    public static synchronized IDownloadManager getInstance(Context context, DownloadConfig config) {
        if (sInstance == null) {
            sInstance = new DownloadManagerImpl(context, config);
        }
        return sInstance;
    }

    private void change(DownloadInfo info, DownloadState state) {
        info.setStatus(state.value());
        mDownloadResponse.onStatusChanged(info);
    }

    @Override
    public void download(DownloadInfo info) {
        // A download that is already running is left alone, so a second call never starts a second
        // thread.
        if (mRunning.containsKey(info.getId())) {
            return;
        }
        mDownloads.put(info.getId(), info);
        // The count is taken before this task is added. With 3 threads and 3 running, the fourth
        // download is marked WAIT and queues in the pool; with 2 running it gets PREPARE_DOWNLOAD.
        change(info, mRunning.size() >= mConfig.getDownloadThread()
                ? DownloadState.WAIT : DownloadState.PREPARE_DOWNLOAD);
        DownloadTaskImpl task = new DownloadTaskImpl(mExecutorService, mDownloadResponse, info, this);
        // Stored before start, so isCurrent already holds when the thread first checks it.
        mRunning.put(info.getId(), task);
        task.start();
    }

    @Override
    public void pause(DownloadInfo info) {
        // Only a running download becomes paused; pausing one that is unknown or finished does
        // nothing.
        if (mRunning.remove(info.getId()) != null) {
            change(info, DownloadState.DOWNLOAD_PAUSED);
        }
    }

    @Override
    public void resume(DownloadInfo info) {
        // A new task replaces the dropped one; an old thread still running fails isCurrent and
        // stops.
        download(info);
    }

    @Override
    public void remove(DownloadInfo info) {
        mRunning.remove(info.getId());
        mDownloads.remove(info.getId());
        change(info, DownloadState.DELETED);
        mConfig.getDownloadDBController().delete(info);
        // The file goes too, so a later download of the same info starts from byte 0.
        new File(info.getPath()).delete();
    }

    @Override
    public DownloadInfo getDownloadById(String id) {
        return mDownloads.get(id);
    }

    /**
     * Stops the running downloads where they are; a later getInstance makes a new manager.
     */
    @Override
    public void destroy() {
        synchronized (DownloadManagerImpl.class) {
            // Each running download is marked paused, so its recorded progress stays for a later
            // start.
            for (DownloadInfo info : mDownloads.values()) {
                if (mRunning.remove(info.getId()) != null) {
                    change(info, DownloadState.DOWNLOAD_PAUSED);
                }
            }
            mExecutorService.shutdown();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    @Override
    public void onDownloadSuccess(DownloadInfo info) {
        // Frees the entry, so the same id can be downloaded again.
        mRunning.remove(info.getId());
    }

    @Override
    public void onDownloadFailed(DownloadInfo info) {
        mRunning.remove(info.getId());
    }

    @Override
    public boolean isCurrent(DownloadTaskImpl task) {
        // Compared by identity, so a task that a resume has replaced is no longer current even
        // though its id still is.
        return mRunning.get(task.mDownloadInfo.getId()) == task;
    }
}
