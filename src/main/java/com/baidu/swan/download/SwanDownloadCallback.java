package com.baidu.swan.download;

import com.baidu.swan.pms.callback.IDownStreamCallback;
import com.baidu.swan.pms.callback.PMSCallback;

import java.util.Map;

/**
 * A package request of the swan downloader: the query parameters and headers it adds to the
 * package server's request, and the callback that each of its downloads reports to.
 *
 * @param <T> the package type
 */
public abstract class SwanDownloadCallback<T> extends PMSCallback {

    public abstract IDownStreamCallback<T> getDownloadCallback();

    /**
     * Query parameters added to the request (they win over the downloader's own); null for none.
     */
    public Map<String, String> getUrlParams() {
        return null;
    }

    /**
     * Headers of the request; null for none.
     */
    public Map<String, String> getHeaderParams() {
        return null;
    }
}
