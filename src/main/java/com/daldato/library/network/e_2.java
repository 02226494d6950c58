package com.daldato.library.network;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One network request of the download library and, once done, its result.
 */
public class e_2 {

    /**
     * Result code: 200 done, 195 network not allowed, 9 error, 8 too many redirects.
     */
    public int a;

    /**
     * Scene of the request, the traffic-stats tag of its thread.
     */
    public int b;

    /**
     * Allowed network types (bits of DXBNetworkState; -1 any).
     */
    public int c = -1;

    /**
     * Expected size of the body; the body length for a post.
     */
    public long d;

    /**
     * Path of the file that a download writes; null when the body is handed to the listener.
     */
    public String e;

    /**
     * Url of the request.
     */
    public String f;

    /**
     * The file that a download writes; set with e, and only then are the resume headers sent.
     */
    public File g;

    /**
     * Redirect target, used in place of f once set.
     */
    public String h;

    /**
     * User agent.
     */
    public String i;

    /**
     * Names of the response headers to copy into k.
     */
    public List<String> j;

    /**
     * The copied response headers.
     */
    public Map<String, List<String>> k;

    /**
     * Request headers.
     */
    public Map<String, String> l;

    /**
     * Whether a post follows redirects itself.
     */
    public boolean m;

    public e_2(String url) {
        this.f = url;
    }

    public e_2(String url, String destPath) {
        this(url);
        this.e = destPath;
        this.g = new File(destPath);
    }
}
