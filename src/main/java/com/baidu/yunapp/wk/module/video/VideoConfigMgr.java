package com.baidu.yunapp.wk.module.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Video feed settings kept in the preferences file {@value #PREFS_NAME}: the id bounds of the
 * last top page, so the next session's feed goes on from there.
 */
public final class VideoConfigMgr {
    private static final String PREFS_NAME = "wk_video_config";

    private static final String KEY_LAST_TOP_PAGE_MAX_ID = "last_top_page_max_id";
    private static final String KEY_LAST_TOP_PAGE_MIN_ID = "last_top_page_min_id";

    private VideoConfigMgr() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the largest video id of the last top page, -1 before any
     */
    public static int getVideoLastTopPageMaxId(Context context) {
        return prefs(context).getInt(KEY_LAST_TOP_PAGE_MAX_ID, -1);
    }

    public static void setVideoLastTopPageMaxId(Context context, int id) {
        prefs(context).edit().putInt(KEY_LAST_TOP_PAGE_MAX_ID, id).apply();
    }

    public static void setVideoLastTopPageMinId(Context context, int id) {
        prefs(context).edit().putInt(KEY_LAST_TOP_PAGE_MIN_ID, id).apply();
    }
}
