/*
 * Adapts PMS events for a SailorZip to a TypeDownloadListener. The downstream callback returned by
 * getDownloadCallback relays progress as current and total size, success with the package, and
 * errors as error number and message, deleting the package file on error. Fetch errors that come
 * before any download reach onDownloadFail too. The listener may be null; then events go only to
 * the base classes.
 */
package com.baidu.swan.download.sailor;

import android.os.Bundle;

import com.baidu.swan.download.SwanDownloadCallback;
import com.baidu.swan.download.TypeDownloadListener;
import com.baidu.swan.pms.callback.AbsPMSDownStreamCallback;
import com.baidu.swan.pms.callback.IDownStreamCallback;
import com.baidu.swan.pms.model.PMSError;
import com.baidu.swan.utils.SwanAppFileUtils;

import java.util.Set;

public class SwanSailorDownloadCallback extends SwanDownloadCallback<SailorZip> {
    public static final boolean DEBUG = false;
    public static final String TAG = "SwanSailorDownloadCallback";
    /**
     * Assigned in the constructor and possibly null; each relay checks it before use.
     */
    public TypeDownloadListener<SailorZip> mDownloadListener;
    /**
     * Built in a field initializer before the constructor body runs, but it reads
     * mDownloadListener only when an event fires, so it sees the listener the constructor set.
     */
    public IDownStreamCallback<SailorZip> mSailorDownStreamCallback = new AbsPMSDownStreamCallback<SailorZip>() {
        @Override
        public void onDownloadStart(SailorZip response) {
            super.onDownloadStart(response);
        }

        @Override
        public void onDownloadProgress(SailorZip response) {
            super.onDownloadProgress(response);
            if (SwanSailorDownloadCallback.this.mDownloadListener != null) {
                // Sizes are passed straight through; currentSize 512 and size 2048 arrive as
                // onDownloadProcess(512, 2048).
                SwanSailorDownloadCallback.this.mDownloadListener.onDownloadProcess(response.currentSize, response.size);
            }
        }

        @Override
        public void onDownloadFinish(SailorZip response) {
            // The base handling runs first, then the listener gets the finished package.
            super.onDownloadFinish(response);
            if (SwanSailorDownloadCallback.this.mDownloadListener != null) {
                SwanSailorDownloadCallback.this.mDownloadListener.onDownloadSuccess(response);
            }
        }

        @Override
        public void onDownloadError(SailorZip response, PMSError error) {
            // The listener is told before the file at response.filePath is removed.
            super.onDownloadError(response, error);
            if (SwanSailorDownloadCallback.this.mDownloadListener != null) {
                SwanSailorDownloadCallback.this.mDownloadListener.onDownloadFail(error.errorNo, error.errorMsg);
            }
            // Drop the partially downloaded file
            SwanAppFileUtils.safeDeleteFile(response.filePath);
        }

        @Override
        public int getPriority() {
            return 200;
        }

        @Override
        public String getDownloadPath(SailorZip response) {
            // Returns null, so this callback gives no download path of its own.
            return null;
        }

        @Override
        public Bundle handlePmsEvent(Bundle eventParams, Set<String> curEvents) {
            // Routes to the outer class's handlePmsEvent, so a subclass overriding that method
            // also changes how download events are handled.
            return SwanSailorDownloadCallback.this.handlePmsEvent(eventParams, curEvents);
        }

        @Override
        public int getSourceInt() {
            return 0;
        }
    };

    public SwanSailorDownloadCallback(TypeDownloadListener<SailorZip> downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    @Override
    public IDownStreamCallback<SailorZip> getDownloadCallback() {
        // Returns the same inner instance on every call; SwanDownloader wraps it in a
        // PMSDownStreamCallbackGuard when building a task.
        return this.mSailorDownStreamCallback;
    }

    @Override
    public void onFetchError(PMSError error) {
        super.onFetchError(error);
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        TypeDownloadListener<SailorZip> typeDownloadListener = this.mDownloadListener;
        if (typeDownloadListener != null) {
            typeDownloadListener.onDownloadFail(error.errorNo, error.errorMsg);
        }
    }

    @Override
    public void onFetchSuccess() {
        super.onFetchSuccess();
    }
}
