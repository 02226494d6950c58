package com.baidu.yunapp.wk.module.video.model;

/**
 * A video as the video server lists it.
 */
public class VideoModel {

    public int id;

    @Override
    public String toString() {
        return "VideoModel[ id = " + id + " ]";
    }
}
