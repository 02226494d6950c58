/*
 * Builds a form-encoded request from a VideoInfo, posts it to the upload host's /record endpoint
 * and turns the "data" object of the JSON reply into a small string map; getVideoById instead
 * sends a request to /videos/{id} and reads the video and cover URLs back the same way. Both calls
 * use the request config from getBaseHttpRequstConfig. Any exception, including a reply that is
 * not valid JSON, is printed and ends in null, as does a reply with no "data" object.
 */
package com.baidu.gamebox.module.videorecorder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.utils.LogHelper;
import com.daldato.optimizer.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadRequest {
    public static final String TAG = "UploadRequest";
    public static final boolean DEBUG = false;

    /**
     * 创建视频记录
     *
     * @return map with "id" and "detailURL", or null on failure
     */
    public static HashMap<String, String> createVideoRecord(Context context, VideoInfo mVideoInfo) {
        try {
            StringBuilder mParamsBuilder = new StringBuilder();
            String title = mVideoInfo.getTitle();
            String description = mVideoInfo.getDescription();
            String uid = mVideoInfo.getUid();
            String cuid = mVideoInfo.getCuid();
            int shareType = mVideoInfo.getShareType();
            String video_url = mVideoInfo.getVideoUrl();
            String cover_url = mVideoInfo.getCoverUrl();
            if (title != null) {
                // Every field except share_type is optional and is left out when null. video_url
                // and cover_url are left out when empty and are URL-encoded like the rest.
                mParamsBuilder.append("title=").append(URLEncoder.encode(mVideoInfo.getTitle()));
            }
            if (description != null) {
                mParamsBuilder.append("&description=").append(URLEncoder.encode(mVideoInfo.getDescription()));
            }
            if (uid != null) {
                mParamsBuilder.append("&uid=").append(URLEncoder.encode(mVideoInfo.getUid()));
            }
            if (cuid != null) {
                mParamsBuilder.append("&cuid=").append(URLEncoder.encode(mVideoInfo.getCuid()));
            }
            mParamsBuilder.append("&share_type=").append(shareType);
            if (!TextUtils.isEmpty(video_url)) {
                mParamsBuilder.append("&video_url=").append(URLEncoder.encode(video_url));
            }
            if (!TextUtils.isEmpty(cover_url)) {
                mParamsBuilder.append("&cover_url=").append(URLEncoder.encode(cover_url));
            }
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            // The parameters are percent-encoded before this point, so turning them into UTF-8
            // bytes gives the exact form body that is posted.
            String responseStr = HttpUtils.post(context, ServerUrl.UPLOAD_HOST + "/record", mParamsBuilder.toString().getBytes("UTF-8"), config);
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject response = jsonObject.optJSONObject("data");
            if (response != null) {
                // optInt gives 0 when "id" is missing or not a number, so the map then holds "0"
                // rather than null; optString likewise gives "" for a missing detailURL.
                int id = response.optInt("id");
                String detailUrl = response.optString("detailURL");
                HashMap<String, String> results = new HashMap<>();
                results.put("id", String.valueOf(id));
                results.put("detailURL", detailUrl);
                return results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by both requests: it turns off the extra parameters that appendDxParams controls and
     * sends the request body without gzip, so the form body goes out as built.
     */
    public static HttpUtils.HttpRequestConfig getBaseHttpRequstConfig() {
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.appendDxParams = false;
        config.gzipRequestBody = false;
        return config;
    }

    /**
     * 通过id获取视频和封面地址
     */
    public static HashMap<String, String> getVideoById(Context context, String id) {
        try {
            HttpUtils.HttpRequestConfig config = getBaseHttpRequstConfig();
            // The id is put into the path as given, with no encoding.
            String responseStr = HttpUtils.request(context, ServerUrl.UPLOAD_HOST + "/videos/" + id, config);
            LogHelper.d(TAG, "getVideoById responseStr: " + responseStr);
            // A null reply skips parsing and falls through to the null return, the same result as
            // a failure.
            if (responseStr != null) {
                JSONObject resultJson = new JSONObject(responseStr);
                JSONObject response = resultJson.optJSONObject("data");
                if (response != null) {
                    // Missing keys come back from optString as "", so callers can get empty URLs
                    // in a non-null map.
                    String video_url = response.optString("videoURL");
                    String cover_url = response.optString("coverURL");
                    HashMap<String, String> results = new HashMap<>();
                    results.put("videoURL", video_url);
                    results.put("coverURL", cover_url);
                    return results;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
