package com.baidu.swan.download;

/**
 * What the caller of a package download hears.
 *
 * @param <T> the package type
 */
public interface TypeDownloadListener<T> {
    void onDownloadProcess(long currentSize, long totalSize);

    void onDownloadSuccess(T pkg);

    void onDownloadFail(int errorCode, String errorMsg);
}
