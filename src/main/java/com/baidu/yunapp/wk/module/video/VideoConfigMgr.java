package com.baidu.yunapp.wk.module.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Video feed settings kept in the preferences file {@value #PREFS_NAME}: the id bounds of the
 * last top page, so the next session's feed goes on from there, and per video the like stored at
 * the server and how often it was played here.
 */
public final class VideoConfigMgr {
    private static final String PREFS_NAME = "wk_video_config";

    private static final String KEY_LAST_TOP_PAGE_MAX_ID = "last_top_page_max_id";
    private static final String KEY_LAST_TOP_PAGE_MIN_ID = "last_top_page_min_id";
    private static final String KEY_LIKE = "like_";
    private static final String KEY_VIEW = "view_";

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

    /**
     * @return 1 when the server holds the user's like of the video, -1 when it holds an unlike, 0
     * when neither was sent
     */
    public static int isVideoLike(Context context, int videoId) {
        return prefs(context).getInt(KEY_LIKE + videoId, 0);
    }

    public static void setVideoLike(Context context, int videoId, int like) {
        prefs(context).edit().putInt(KEY_LIKE + videoId, like).apply();
    }

    /**
     * @return how often the video was played here
     */
    public static int getVideoView(Context context, int videoId) {
        return prefs(context).getInt(KEY_VIEW + videoId, 0);
    }

    public static void setVideoView(Context context, int videoId, int count) {
        prefs(context).edit().putInt(KEY_VIEW + videoId, count).apply();
    }
}
