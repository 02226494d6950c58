/*
 * Central network configuration reached through a static, volatile instance, holding an Android
 * Context and a logging flag. Its Builder collects a base URL, an OkHttpClient, a context and a
 * logging flag. The manager hands out request builders for GET, download, PUT and upload calls.
 * Builder.build returns nothing, so code that needs the configured manager afterwards reaches it
 * through getInstance or the public instance field.
 */
package com.brivitor.sdk.libnetwork;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.request.DownloadRequest;
import com.brivitor.sdk.libnetwork.request.GetRequest;
import com.brivitor.sdk.libnetwork.request.PutRequest;
import com.brivitor.sdk.libnetwork.request.UploadRequest;

import okhttp3.OkHttpClient;

public class NetworkManager {

    public Context context;
    /**
     * The lint suppression is needed because this static field holds a NetworkManager, which in
     * turn holds a Context; volatile makes a write to the field visible to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile NetworkManager instance;
    /**
     * Stays false until a logging setter changes it.
     */
    public boolean isLogging = false;

    /**
     * Static and given its target explicitly, so it can act on any NetworkManager, not only the
     * one in the instance field.
     */
    public static void setLogging(NetworkManager instance, boolean isLogging) {
        A.V(-14605, null, instance, isLogging);
    }

    public static void setContext(NetworkManager instance, Context context) {
        A.V(-14606, null, instance, context);
    }


    public static NetworkManager getInstance() {
        return (NetworkManager) A.L(-14608, null, null);
    }


    private void initialize(final Context context) {
        A.V(-14607, this, context);
    }


    private void applyLogging(boolean isLogging) {
        A.V(-14602, this, isLogging);
    }


    public void setBaseUrl(String baseUrl) {
        A.V(-14601, this, baseUrl);
    }


    public void setClient(okhttp3.OkHttpClient client) {
        A.V(-14604, this, client);
    }


    public boolean isLogging() {
        return A.Z(-14603, this, null);
    }


    public GetRequest.Builder getGetBuilder() {
        return (GetRequest.Builder) A.L(-14598, this, null);
    }

    public DownloadRequest.Builder getDownloadBuilder() {
        return (DownloadRequest.Builder) A.L(-14597, this, null);
    }


    public PutRequest.Builder getPutBuilder() {
        return (PutRequest.Builder) A.L(-14600, this, null);
    }


    public UploadRequest.Builder getUploadBuilder() {
        return (UploadRequest.Builder) A.L(-14599, this, null);
    }


    public Context getContext() {
        return (Context) A.L(-14594, this, null);
    }


    public static class Builder {
        public String baseUrl;
        public OkHttpClient client;
        public Context context;
        /**
         * Logging stays off unless setLogging(true) is called before build; the other fields stay
         * null until set.
         */
        public boolean isLogging = false;


        public Builder setBaseUrl(String baseUrl) {
            return (Builder) A.L(-14637, this, baseUrl);
        }


        public Builder setClient(OkHttpClient client) {
            return (Builder) A.L(-14640, this, client);
        }


        public void build() {
            A.V(-14639, this, null);
        }


        public Builder setContext(Context context) {
            return (Builder) A.L(-14634, this, context);
        }


        public Builder setLogging(boolean logging) {
            return (Builder) A.L(-14633, this, logging);
        }
    }
}
