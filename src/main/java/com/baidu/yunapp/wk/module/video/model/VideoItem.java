package com.baidu.yunapp.wk.module.video.model;

import com.baidu.yunapp.wk.module.video.VideoConfigMgr;
import com.baidu.yunapp.wk.module.video.VideoManager;

import core.common.utils.app.AppContextProvider;

/**
 * A video in a feed, by its id, with what the user did to it here: a like or unlike not yet
 * stored, and where playback was left.
 */
public class VideoItem {

    public int id;

    /** 1 liked here, -1 unliked here, 0 untouched. */
    private int mLocalLike;
    private long mLastSeek;

    public VideoItem(int id) {
        this.id = id;
    }

    /**
     * The video's details as the app was last given them, null if it was not.
     */
    public VideoModel getModel() {
        return VideoManager.getModel(id);
    }

    public int getLocalLike() {
        return mLocalLike;
    }

    public void setLike(boolean like) {
        mLocalLike = like ? 1 : -1;
    }

    /**
     * The server's count, with the user's own change made here and not yet stored there.
     */
    public int getLikeCount() {
        VideoModel model = getModel();
        int count = model == null ? 0 : model.likeCount;
        boolean stored = VideoConfigMgr.isVideoLike(AppContextProvider.getContext(), id) > 0;
        if (mLocalLike > 0 && !stored) {
            count++;
        } else if (mLocalLike < 0 && stored) {
            count--;
        }
        return Math.max(count, 0);
    }

    /**
     * Where playback was left, in milliseconds.
     */
    public long getLastSeek() {
        return mLastSeek;
    }

    public void setLastSeek(long lastSeek) {
        mLastSeek = lastSeek;
    }

    @Override
    public String toString() {
        return "VideoItem[ id = " + id + " ]";
    }
}
