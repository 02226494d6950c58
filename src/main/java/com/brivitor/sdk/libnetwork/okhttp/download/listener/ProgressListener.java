package com.brivitor.sdk.libnetwork.okhttp.download.listener;

/**
 * Download-Progress Listener
 */

public interface ProgressListener {

    /**
     * progress change
     *
     * @param currentBytes current have-downloaded size
     * @param contentLength total file size
     * @param done is download finished?
     */
    void onProgress(long currentBytes, long contentLength, boolean done);
}
