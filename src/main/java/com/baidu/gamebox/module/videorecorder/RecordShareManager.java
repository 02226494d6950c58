package com.baidu.gamebox.module.videorecorder;

import android.content.Context;

/**
 * What the session's recordings are shared as: whether a video is being uploaded (the device then
 * stays with the player's session until the upload ends) and the uploaded video's id.
 */
public class RecordShareManager {
    private static volatile RecordShareManager sInstance;

    private volatile boolean mVideoUpload;
    private volatile String mVideoId;

    public static RecordShareManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecordShareManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordShareManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isVideoUpload() {
        return mVideoUpload;
    }

    public void setVideoUpload(boolean upload) {
        mVideoUpload = upload;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void clearShare() {
        mVideoUpload = false;
        mVideoId = null;
    }
}
