/*
 * Sorts ad type strings into display categories and opens the full-screen excitation ad screen.
 * Each isXxx predicate passes a fixed set of AdInfo type constants to adTypeCheck, which does an
 * exact string match. The sets overlap, so one type can satisfy several predicates.
 * isEncourageType works on the request-type enum instead of a type string. The request codes go
 * with startActivityForResult so the caller's result handler can tell which launch came back.
 */
package com.baidu.gamebox.module.ad;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class AdHelper {
    /**
     * These values are distinct so a single onActivityResult can tell the launches apart by
     * requestCode.
     */
    public static final int REQUEST_CODE_AD_DIALOG = 100;
    public static final int REQUEST_CODE_QUEUE = 101;
    public static final int REQUEST_CODE_AD_CARD = 102;
    public static final int REQUEST_CODE_NO_TIME_DIALOG = 103;

    /**
     * Returns true only when adType exactly equals (case-sensitive) one of types. A null or empty
     * adType, or a null or empty types array, gives false. Example: adTypeCheck("onePic", ONE_PIC,
     * SMALL_PIC_DOWNLOAD) is true, while "OnePic" is false.
     */
    public static boolean adTypeCheck(String adType, String... types) {
        if (TextUtils.isEmpty(adType) || types == null || types.length <= 0) {
            return false;
        }

        for (int i = 0; i < types.length; i++) {
            // adType is known to be non-empty here, so equals runs on it; a null element in types
            // just fails to match.
            if (adType.equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是只有一张小图的广告
     */
    public static boolean isOnePic(String adType) {
        return adTypeCheck(adType, AdInfo.ONE_PIC, AdInfo.SMALL_PIC_DOWNLOAD);
    }

    /**
     * 是否是通用的广告
     */
    public static boolean isCommonPic(String adType) {
        // ONE_PIC is in both this set and isOnePic, so a "onePic" type satisfies both predicates.
        return adTypeCheck(adType, AdInfo.BIG_PIC, AdInfo.THREE_PIC, AdInfo.ONE_PIC);
    }

    /**
     * 是否是通用图片下载的广告
     */
    public static boolean isCommonPicDownload(String adType) {
        return adTypeCheck(adType, AdInfo.BIG_PIC_DOWNLOAD, AdInfo.THREE_PIC_DOWNLOAD, AdInfo.SMALL_PIC_DOWNLOAD);
    }

    /**
     * 是否是通用视频的广告
     */
    public static boolean isCommonVideo(String adType) {
        // Only the horizontal non-download type matches; isVideo also accepts the download
        // variant, and vertical types match neither.
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO);
    }

    public static boolean isCommonVideoDownload(String adType) {
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO_DOWNLOAD);
    }

    /**
     * 是否是激励的广告
     */
    public static boolean isEncourage(String adType) {
        // Matches the union of isEncourageVideo and isEncourageVideoDownload, so "video" is both
        // common and encouraging.
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO, AdInfo.VERTICAL_VIDEO
                , AdInfo.HORIZONTAL_VIDEO_DOWNLOAD, AdInfo.VERTICAL_VIDEO_DOWNLOAD);
    }

    /**
     * 是否是激励的广告
     */
    public static boolean isEncourageType(AdRequest.AdRequestType requestType) {
        // Compares enum constants by identity; a null requestType matches none and gives false.
        return requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION
                || requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                || requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION
                || requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION;
    }


    public static boolean isEncourageVideo(String adType) {
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO, AdInfo.VERTICAL_VIDEO);
    }

    public static boolean isEncourageVideoDownload(String adType) {
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO_DOWNLOAD, AdInfo.VERTICAL_VIDEO_DOWNLOAD);
    }

    public static boolean isBigPic(String adType) {
        return adTypeCheck(adType, AdInfo.BIG_PIC, AdInfo.BIG_PIC_DOWNLOAD);
    }

    public static boolean isThreePic(String adType) {
        return adTypeCheck(adType, AdInfo.THREE_PIC, AdInfo.THREE_PIC_DOWNLOAD);
    }

    public static boolean isVideo(String adType) {
        return adTypeCheck(adType, AdInfo.HORIZONTAL_VIDEO, AdInfo.HORIZONTAL_VIDEO_DOWNLOAD);
    }

    /**
     * 全屏广告激励
     */
    public static void startEncourageActivity(Activity activity, int requestCode) {
        // The activity must be non-null; the result comes back to its onActivityResult with the
        // given requestCode, for example REQUEST_CODE_AD_DIALOG (100).
        Intent intent = new Intent(activity, ExcitationAdActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

}
