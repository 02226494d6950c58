package com.baidu.yunapp.wk.module.video;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.baidu.yunapp.wk.module.game.WKGameRequest;
import com.baidu.yunapp.wk.module.video.model.VideoModel;
import com.daldato.optimizer.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the video server, under {@code WKServerUrl.WUKONG_GAME_HOST + "wk-video/wk-video/"}:
 * {@code topId} (the newest video id, answer {@code response.topId}), {@code list} and
 * {@code pkgList} (a page of videos around a pivot id, answer {@code response.videos}, an array of
 * VideoModel, kept in VideoManager), {@code like} ({@code response.likeCount}) and {@code view}.
 */
public class VideoRequest {
    public static final String TAG = "VideoRequest";

    private static final String VIDEO_API = "wk-video/wk-video/";

    /**
     * @return the newest video id, -1 on error
     */
    public static int requestListVideoTopId(Context context) {
        try {
            JSONObject response = request(context, "topId", new HashMap<String, Object>());
            return response.getInt("topId");
        } catch (Exception e) {
            LogHelper.e(TAG, "requestListVideoTopId() error", e);
            return -1;
        }
    }

    /**
     * A page of the feed: up to size videos below the pivot id (desc) or above it (ascending).
     *
     * @return the videos, null on error
     */
    public static List<VideoModel> requestListVideo(Context context, int type, int size,
                                                    int pivotId, boolean desc) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("size", size);
        params.put("pivot", pivotId);
        params.put("desc", desc);
        return requestVideos(context, "list", params);
    }

    /**
     * Up to limit videos of one game, newer than the pivot id or not newer (a pivot below 0 means
     * from the newest), in descending or ascending id order.
     *
     * @return the videos, null on error
     */
    public static List<VideoModel> requestListPkgVideo(Context context, String pkgName, int limit,
                                                       int pivotId, boolean newer, boolean desc) {
        Map<String, Object> params = new HashMap<>();
        params.put("pkg", pkgName);
        params.put("size", limit);
        params.put("pivot", pivotId);
        params.put("newer", newer);
        params.put("desc", desc);
        return requestVideos(context, "pkgList", params);
    }

    /**
     * Sends the user's like (or unlike) of a video; the video's count becomes the server's.
     *
     * @return whether the server took it
     */
    public static boolean requestVideoLike(Context context, int videoId, boolean like) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", videoId);
        params.put("like", like);
        try {
            int likeCount = request(context, "like", params).getInt("likeCount");
            VideoModel model = VideoManager.getModel(videoId);
            if (model != null) {
                model.likeCount = likeCount;
            }
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "requestVideoLike() error", e);
            return false;
        }
    }

    /**
     * Counts a view of the video.
     *
     * @return whether the server took it
     */
    public static boolean requestVideoView(Context context, int videoId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", videoId);
        try {
            request(context, "view", params).getInt("viewCount");
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "requestVideoView() error", e);
            return false;
        }
    }

    private static List<VideoModel> requestVideos(Context context, String api,
                                                  Map<String, Object> params) {
        try {
            JSONArray videos = request(context, api, params).getJSONArray("videos");
            List<VideoModel> models = new Gson().fromJson(videos.toString(),
                    new TypeToken<List<VideoModel>>() { }.getType());
            for (VideoModel model : models) {
                VideoManager.updateModel(model);
            }
            return models;
        } catch (Exception e) {
            LogHelper.e(TAG, "requestVideos() " + api + " error", e);
            return null;
        }
    }

    private static JSONObject request(Context context, String api, Map<String, Object> params)
            throws Exception {
        String responseStr = HttpUtils.requestWithParams(context,
                WKServerUrl.WUKONG_GAME_HOST + VIDEO_API + api, WKGameRequest.parseParams(params));
        return new JSONObject(responseStr).getJSONObject("response");
    }
}
