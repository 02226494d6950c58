/*
 * Bound Android service that exposes download control through a Binder. Clients call
 * DownloadBinder methods, which forward to the manager created in onCreate. onDestroy destroys the
 * manager and clears it. Every binder method checks for a null manager, so calls before creation
 * or after destruction do nothing or return null.
 */
package com.baidu.swan.game.ad.downloader.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.swan.game.ad.downloader.interfaces.IDownloadManager;
import com.baidu.swan.game.ad.downloader.model.DownloadInfo;

public class AdDownloadService extends Service {

    public IDownloadManager mDownloadManager;

    public class DownloadBinder extends Binder {

        public void startDownload(DownloadInfo info) {
            // A null info or a missing manager makes this a silent no-op; the other binder methods
            // follow the same rule.
            if (info != null && mDownloadManager != null) {
                mDownloadManager.download(info);
            }
        }

        public void pauseDownload(DownloadInfo info) {
            if (info != null && mDownloadManager != null) {
                mDownloadManager.pause(info);
            }
        }

        public void cancelDownload(DownloadInfo info) {
            if (info != null && mDownloadManager != null) {
                mDownloadManager.remove(info);
            }
        }

        public void resumeDownload(DownloadInfo info) {
            if (info != null && mDownloadManager != null) {
                mDownloadManager.resume(info);
            }
        }

        public DownloadInfo getDownloadById(String id) {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadById(id);
            }
            return null;
        }
    }

    public DownloadBinder mBinder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Built from the application context, not the service context, so the manager does not
        // depend on this service instance.
        mDownloadManager = DownloadManagerImpl.getInstance(AppRuntime.getAppContext(), null);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (null != mDownloadManager) {
            mDownloadManager.destroy();
            // Cleared after destroy so binder calls arriving later hit the null checks and never
            // reach the destroyed manager.
            mDownloadManager = null;
        }
        super.onDestroy();
    }
}
