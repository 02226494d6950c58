package com.baidu.yunapp.wk.module.video.model;

import com.baidu.yunapp.wk.module.video.VideoManager;

/**
 * A video in a feed, by its id.
 */
public class VideoItem {

    public int id;

    public VideoItem(int id) {
        this.id = id;
    }

    /**
     * @return the video's model as the video feed last gave it, or null
     */
    public VideoModel getModel() {
        return VideoManager.getModel(id);
    }

    @Override
    public String toString() {
        return "VideoItem[ id = " + id + " ]";
    }
}
