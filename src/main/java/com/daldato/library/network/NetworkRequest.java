package com.daldato.library.network;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One network request of the download library and, once done, its result.
 */
public class NetworkRequest {

    /**
     * Result code: 200 done, 195 network not allowed, 9 error, 8 too many redirects.
     */
    public int resultCode;

    /**
     * Scene of the request, the traffic-stats tag of its thread.
     */
    public int scene;

    /**
     * Allowed network types (bits of DXBNetworkState; -1 any).
     */
    public int allowedNetworkTypes = -1;

    /**
     * Expected size of the body; the body length for a post.
     */
    public long expectedSize;

    /**
     * Path of the file that a download writes; null when the body is handed to the listener.
     */
    public String destPath;

    /**
     * Url of the request.
     */
    public String url;

    /**
     * The file that a download writes; set with destPath, and only then are the resume headers sent.
     */
    public File destFile;

    /**
     * Redirect target, used in place of url once set.
     */
    public String redirectUrl;

    /**
     * User agent.
     */
    public String userAgent;

    /**
     * Names of the response headers to copy into responseHeaders.
     */
    public List<String> responseHeaderKeys;

    /**
     * The copied response headers.
     */
    public Map<String, List<String>> responseHeaders;

    /**
     * Request headers.
     */
    public Map<String, String> requestHeaders;

    /**
     * Whether a post follows redirects itself.
     */
    public boolean followRedirects;

    public NetworkRequest(String url) {
        this.url = url;
    }

    public NetworkRequest(String url, String destPath) {
        this(url);
        this.destPath = destPath;
        this.destFile = new File(destPath);
    }
}
