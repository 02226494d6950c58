/*
 * Holds debug settings and loaders for test ad data: two static ad-type fields set through the
 * setters, a reader for a JSON file on device storage, and a plain HTTP fetch. Both loaders return
 * the raw text, or null when storage, the file or the request fails.
 */
package com.baidu.gamebox.module.ad;

import android.content.Context;

import core.modules.storage.helper.StorageHelper;

import com.baidu.gamebox.common.utils.LogHelper;
import com.daldato.optimizer.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AdTestConfig {
    public static final String TAG = "AdTestConfig";

    public static final String URL = "https://resources.example/searchbox_lite/ad_data.json";
    public static final String OWN_URL = "https://resources.example/searchbox_lite/ad_own.json";
    /**
     * Both type fields are null until their setter is called.
     */
    public static AdConfigType sCommonAdType;
    public static AdConfigType sEncourageAdType;

    public enum AdConfigType {
        AD_EMPTY,
        UNKNOWN;
    }

    public static void setCommonAdType(AdConfigType adType) {
        sCommonAdType = adType;
    }

    public static void setEncourageAdType(AdConfigType adType) {
        sEncourageAdType = adType;
    }

    public static HttpUtils.HttpRequestConfig getBaseHttpRequstConfig() {
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.appendDxParams = false;
        return config;
    }

    /**
     * Reads ad_data.json under the storage root in 1024-char chunks into one string. Returns null
     * when storage is unavailable, the file is absent or reading throws; the reader uses the
     * platform default charset and is closed by try-with-resources even on error.
     */
    public static String loadAdData() {
        LogHelper.d(TAG, "loadAdData");
        if (StorageHelper.isStorageAvailable()) {
            String path = StorageHelper.getStoragePath();
            File file = new File(path, "baidu/searchboxlite/debug_megapp/ad_data.json");
            if (file.exists()) {
                try {
                    char[] buffer = new char[1024];
                    int len;
                    StringBuilder sb = new StringBuilder();
                    try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file))) {
                        while ((len = reader.read(buffer)) != -1) {
                            sb.append(buffer, 0, len);
                        }
                    }

                    return sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogHelper.d(TAG, "ad data is not exists");
            }
        }

        return null;
    }

    /**
     * Requests url with a base config built the same way as AdRequest's and returns the body, or
     * null when the request throws.
     */
    public static String loadDataFromBos(Context context, String url) {
        LogHelper.d(TAG, "loadDataFromBos");
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            return HttpUtils.request(context, url, config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
