package com.baidu.gamebox.module.videorecorder;

import android.content.Context;
import android.content.Intent;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * What the session's recordings are shared as: whether a video is being uploaded (the device then
 * stays with the player's session until the upload ends), the uploaded video's id, the videos
 * shared to the game circle in this session, and where a screenshot's uploaded address goes (to
 * be shared, or saved when the player chose to keep it).
 */
public class RecordShareManager {
    public static final String TAG = "RecordShareManager";

    private static volatile RecordShareManager sInstance;

    private final Context mContext;
    private volatile boolean mVideoUpload;
    private volatile String mVideoId;
    private volatile boolean mImageSave;
    private volatile int mShareCount;
    private volatile UploadImageCallback mUploadImageCallback;

    /**
     * Hears the uploaded address of a screenshot.
     */
    public interface UploadImageCallback {
        void onImageUrl(String url);
    }

    private RecordShareManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static RecordShareManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecordShareManager.class) {
                if (sInstance == null) {
                    sInstance = new RecordShareManager(context);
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

    public boolean isImageSave() {
        return mImageSave;
    }

    public void setImageSave(boolean save) {
        mImageSave = save;
    }

    public void setUploadImageCallback(UploadImageCallback callback) {
        mUploadImageCallback = callback;
    }

    public UploadImageCallback getUploadImageCallback() {
        return mUploadImageCallback;
    }

    /**
     * @return the videos shared to the game circle in this session
     */
    public int getCurrentShareCount() {
        return mShareCount;
    }

    public void addShareCount() {
        mShareCount++;
    }

    /**
     * Shares the video's page through the system's share sheet.
     */
    public void shareVideo(String detailUrl) {
        LogHelper.d(TAG, "shareVideo() %s", detailUrl);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, detailUrl);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }

    public void clearShare() {
        mVideoUpload = false;
        mVideoId = null;
        mImageSave = false;
        mShareCount = 0;
        mUploadImageCallback = null;
    }
}
