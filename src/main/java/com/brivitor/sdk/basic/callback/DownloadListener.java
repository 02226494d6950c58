package com.brivitor.sdk.basic.callback;

/**
 * A download's course, told on the main thread.
 */
public interface DownloadListener {
    void onStart(long total);

    void onProgress(long totalSize, long downloadedSize);

    void onFinish(boolean success, Throwable throwable);
}
