/*
 * Keeps a base URL and a small string-keyed cache of Retrofit instances. The static and instance
 * getters pass their arguments to A; the static ones pass null in place of a receiver.
 */
package com.brivitor.sdk.libnetwork.retrofit;

import android.util.LruCache;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitManager {

    public String baseUrl;
    /**
     * Android's LruCache counts each entry as size 1 by default, so this holds 3 Retrofit
     * instances, and putting a fourth key evicts the least recently used one. Its methods are
     * synchronized.
     */
    public LruCache<String, Retrofit> retrofitCache = new LruCache<>(3);

    public static Retrofit createRetrofit(String baseUrl, OkHttpClient client) {
        return (Retrofit) A.L(-14701, null, baseUrl, client);
    }

    public static Retrofit getRetrofit(String baseUrl) {
        return (Retrofit) A.L(-14702, null, baseUrl);
    }

    public void setBaseUrl(String url) {
        A.V(-14704, this, url);
    }

    public Retrofit getRetrofitWithClient(String baseUrl, OkHttpClient client) {
        return (Retrofit) A.L(-14703, this, baseUrl, client);
    }

    public Retrofit getOrCreateRetrofit(String baseUrl) {
        return (Retrofit) A.L(-14698, this, baseUrl);
    }

    public String getBaseUrl() {
        return (String) A.L(-14697, this, null);
    }

    public Retrofit getDefaultRetrofit() {
        return (Retrofit) A.L(-14700, this, null);
    }

    public Retrofit getDownloadRetrofit(DownloadInfo2 downloadInfo) {
        return (Retrofit) A.L(-14699, this, downloadInfo);
    }
}
