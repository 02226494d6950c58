/*
 * Each method writes one debug line under the DataReporter tag, holding the event kind, channel,
 * type, the params map or the click area, and the extra. The Context argument is accepted but not
 * read. The constants give the values callers pass as type and area.
 */
package com.baidu.gamebox.module.ad;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;

import java.util.Map;

/**
 * Ad events for the ad's channel: plays, shows and clicks, with the area clicked and the ad's own
 * extra parameter. No stats SDK is part of the app, so the events go to the log.
 */
public class DataReporter {
    public static final String TAG = "DataReporter";

    public static final String AUTO_PLAY = "auto";
    public static final String SCREEN_LANDSCAPE = "landscape";
    public static final String SCREEN_PORTRAIT = "portrait";

    /**
     * Values for the type argument of the report methods.
     */
    public static final String TYPE_START_PLAY = "start_play";
    public static final String TYPE_FINISH_PLAY = "finish_play";
    public static final String TYPE_END_FRAME_SHOW = "end_frame_show";
    public static final String TYPE_SHOW = "show";
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_CLOSE = "close";

    /**
     * Values for the area argument of the String overload of reportClick.
     */
    public static final String COMMON_HOT_AREA = "common_hot_area";
    public static final String COMMON_CLICK_DETAIL_BTN = "common_detail_btn";
    public static final String COMMON_CLICK_DOWNLOAD_BTN = "common_download_btn";
    public static final String ENCOURAGE_TAIL_HOT_AREA = "encourage_tail_hot_area";
    public static final String ENCOURAGE_TAIL_DETAIL_BTN = "encourage_tail_detail_btn";
    public static final String ENCOURAGE_TAIL_DOWNLOAD_BTN = "encourage_tail_download_btn";
    public static final String ENCOURAGE_DETAIL_BTN = "encourage_detail_btn";
    public static final String ENCOURAGE_DOWNLOAD_BTN = "encourage_download_btn";

    public static void reportPlay(Context context, AppSettingInfo.AdChannel channel, String type,
                                  Map<String, String> params, String extra) {
        // The map is printed with its toString, so a null map logs as "null".
        LogHelper.d(TAG, "play %s %s %s %s", channel, type, params, extra);
    }

    public static void reportShow(Context context, AppSettingInfo.AdChannel channel, String type,
                                  Map<String, String> params, String extra) {
        LogHelper.d(TAG, "show %s %s %s %s", channel, type, params, extra);
    }

    /**
     * Click as one named area, such as COMMON_HOT_AREA.
     */
    public static void reportClick(Context context, AppSettingInfo.AdChannel channel, String type,
                                   String area, String extra) {
        LogHelper.d(TAG, "click %s %s %s %s", channel, type, area, extra);
    }

    /**
     * A bare null in the fourth argument matches both overloads and does not compile. It needs a
     * cast to String or Map.
     */
    public static void reportClick(Context context, AppSettingInfo.AdChannel channel, String type,
                                   Map<String, String> params, String extra) {
        LogHelper.d(TAG, "click %s %s %s %s", channel, type, params, extra);
    }
}
