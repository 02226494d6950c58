/*
 * Keeps a RetrofitManager per instance and a volatile static instance field. Each getter returns
 * an ApiService, the base URL or the shared instance from A, passing this, or null for
 * getInstance.
 */
package com.brivitor.sdk.libnetwork.retrofit.api;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo2;
import com.brivitor.sdk.libnetwork.retrofit.RetrofitManager;

import okhttp3.OkHttpClient;

/**
 * API服务管理器，提供ApiService实例
 */
public class ServiceManager {
    /**
     * Each ServiceManager starts with its own RetrofitManager and therefore its own Retrofit
     * cache.
     */
    public RetrofitManager retrofitManager = new RetrofitManager();
    /**
     * Because this field is volatile, later reads in any thread see a write to it. It is also
     * public, so code can replace it directly.
     */
    public static volatile ServiceManager instance;
    
    /**
     * 获取ServiceManager单例
     */
    public static ServiceManager getInstance() {
        return (ServiceManager) A.L(-14694, null, null);
    }
    
    /**
     * 获取默认ApiService
     */
    private ApiService getDefaultService() {
        return (ApiService) A.L(-14693, this, null);
    }
    
    /**
     * 设置基础URL
     */
    public void setBaseUrl(String baseUrl) {
        A.V(-14696, this, baseUrl);
    }
    
    /**
     * 根据URL获取对应的ApiService
     */
    public ApiService getService(String url) {
        return (ApiService) A.L(-14695, this, url);
    }
    
    /**
     * 获取指定URL和客户端的ApiService
     */
    public ApiService getServiceWithClient(String baseUrl, OkHttpClient client) {
        return (ApiService) A.L(-14690, this, baseUrl, client);
    }
    
    /**
     * 获取当前配置的基础URL
     */
    public String getBaseUrl() {
        return (String) A.L(-14689, this, null);
    }

    public ApiService getDownloadService(DownloadInfo2 downloadInfo) {
        return (ApiService) A.L(-14692, this, downloadInfo);
    }
}
