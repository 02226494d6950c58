// Stand-in for the mini-app runtime's package manager (com.baidu.swan.pms, a host program, not served): wraps a download
// callback so that a fault in it is logged and does not break the download.
package com.baidu.swan.pms.network.download.task;

import android.util.Log;

import com.baidu.swan.pms.callback.IDownStreamCallback;
import com.baidu.swan.pms.model.PMSError;

public class PMSDownStreamCallbackGuard<T> {

    private static final String TAG = "PMSDownload";
    private final IDownStreamCallback<T> mCallback;

    public PMSDownStreamCallbackGuard(IDownStreamCallback<T> callback) {
        mCallback = callback;
    }

    public String getDownloadPath(T pkg) {
        try {
            return mCallback == null ? null : mCallback.getDownloadPath(pkg);
        } catch (RuntimeException e) {
            Log.w(TAG, "getDownloadPath", e);
            return null;
        }
    }

    private void guard(Runnable call) {
        if (mCallback == null) {
            return;
        }
        try {
            call.run();
        } catch (RuntimeException e) {
            Log.w(TAG, "download callback failed", e);
        }
    }

    public void onDownloadStart(T pkg) {
        guard(() -> mCallback.onDownloadStart(pkg));
    }

    public void onDownloadProgress(T pkg) {
        guard(() -> mCallback.onDownloadProgress(pkg));
    }

    public void onDownloadFinish(T pkg) {
        guard(() -> mCallback.onDownloadFinish(pkg));
    }

    public void onDownloadError(T pkg, PMSError error) {
        guard(() -> mCallback.onDownloadError(pkg, error));
    }
}
