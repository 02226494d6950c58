package com.baidu.yunapp.wk.module.video;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.baidu.yunapp.wk.home.HomeTabActivity;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;

import com.baidu.yunapp.wk.module.video.model.VideoModel;

/**
 * The videos the app has been given, by id, for the feed's items to show.
 */
public final class VideoManager {

    private static final SparseArray<VideoModel> sModels = new SparseArray<>();

    private VideoManager() {
    }

    /**
     * Keeps the model under its id, in place of the one known before.
     */
    public static void updateModel(VideoModel model) {
        if (model == null) {
            return;
        }
        synchronized (sModels) {
            sModels.put(model.id, model);
        }
    }

    public static VideoModel getModel(int id) {
        synchronized (sModels) {
            return sModels.get(id);
        }
    }

    /**
     * Opens the home with the video to play (the video page reads "extra.game_video_id").
     */
    public static void launchHomeVideo(Context context, int videoId, String from) {
        MtjStatsHelper.reportEvent("video_launch", from);
        Intent intent = new Intent(context, HomeTabActivity.class);
        intent.putExtra("extra.game_video_id", videoId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether the player keeps what it streams, so a video seen again plays from the cache.
     */
    public static boolean isVideoDataCacheEnabled() {
        return true;
    }
}
