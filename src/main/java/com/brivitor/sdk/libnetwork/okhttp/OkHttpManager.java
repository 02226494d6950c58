/*
 * Keeps one process-wide OkHttpClient in a static field. Each static method passes its arguments
 * to A, with null where an instance method would pass this, and returns or casts the value that
 * comes back.
 */
package com.brivitor.sdk.libnetwork.okhttp;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.listener.ProgressListener;

import okhttp3.OkHttpClient;

public class OkHttpManager {

    /**
     * Public, so callers can read or replace it directly, bypassing setClient.
     */
    public static OkHttpClient client;

    public static OkHttpClient.Builder newBuilder() {
        return (OkHttpClient.Builder) A.L(-14672, null, null);
    }

    public static OkHttpClient buildClient(ProgressListener progressListener) {
        return (OkHttpClient) A.L(-14669, null, progressListener);
    }

    public static OkHttpClient getClient() {
        return (OkHttpClient) A.L(-14671, null, null);
    }

    public static void setClient(OkHttpClient client) {
        A.V(-14666, null, client);
    }

}
