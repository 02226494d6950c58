package com.baidu.gamebox.module.videorecorder;

import android.content.Context;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.share.ShareManager;

/**
 * What the session's recordings are shared as: whether the video upload is done (while a video
 * waits for its upload, the session's end keeps the device, which uploads it), the uploaded
 * video's id, the videos shared to the game circle in this session, and where a screenshot's uploaded address goes (to
 * be shared, or saved when the player chose to keep it).
 */
public class RecordShareManager {
    public static final String TAG = "RecordShareManager";

    private static volatile RecordShareManager sInstance;

    private final Context mContext;
    private volatile boolean mUploadPending;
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

    /**
     * @return true when no recording waits for its upload
     */
    public boolean isVideoUpload() {
        return !mUploadPending;
    }

    /**
     * A recording waits for its upload (true), or its upload ended (false).
     */
    public void setUploadPending(boolean pending) {
        mUploadPending = pending;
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
        ShareManager.share(mContext, detailUrl);
    }

    public void clearShare() {
        mUploadPending = false;
        mVideoId = null;
        mImageSave = false;
        mShareCount = 0;
        mUploadImageCallback = null;
    }
}
