package com.baidu.yunapp.wk.module.video.model;

/**
 * A video in a feed, by its id.
 */
public class VideoItem {

    public int id;

    public VideoItem(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "VideoItem[ id = " + id + " ]";
    }
}
