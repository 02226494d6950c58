/*
 * Decides from remotely fetched config whether the app runs in app-store review mode. The boolean
 * switch defaults to true when missing. An optional comma-separated version list narrows the
 * switch to the listed version names of this build.
 */
package com.baidu.yunapp.wk.home;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.net.NetConfig;
import com.daldato.library.dxbase.DXBPackageUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 应用商城审核模式处理
 */
public class AppReviewHelper {

    public static final String TAG = "AppReviewHelper";

    /**
     * 是否审核模式
     *
     * @return true 审核模式
     */
    public static boolean isReviewMode(Context appCtx) {
        //动态下发
        JSONObject config = NetConfig.fetch(appCtx);
        boolean isReviewMode = config.optBoolean("app_review_switch", true);
        String versions = config.optString("app_review_switch_versions", null);
        LogHelper.d(TAG, "isReviewMode() isReviewMode? %b, versions = %s",
                isReviewMode, versions);

        // Entries are trimmed and blanks are dropped, so "1.2.0, ,1.3.0" yields the set {1.2.0,
        // 1.3.0}.
        Set<String> validVersions = new HashSet<>();
        if (versions != null) {
            String ver[] = versions.split(",");
            for (int i = 0; i < ver.length; i++) {
                String v = ver[i] != null ? ver[i].trim() : null;
                if (!TextUtils.isEmpty(v)) {
                    validVersions.add(v);
                }
            }
        }

        // The list can only turn an enabled switch off. With the set above, version 1.4.0 turns
        // review mode off and 1.3.0 keeps it. An empty list or an empty version name leaves the
        // switch as fetched.
        if (isReviewMode && !validVersions.isEmpty()) {
            String version = DXBPackageUtils.getVersionName(appCtx);
            LogHelper.d(TAG, "handleReviewMode() isReviewMode? %b, version = %s, validVersions = %s",
                    isReviewMode, version, validVersions);
            if (!TextUtils.isEmpty(version)) {
                if (!validVersions.contains(version)) {
                    isReviewMode = false;
                }
            }
        }

        return isReviewMode;
    }

}
