package com.baidu.yunapp.wk.module.video.model;

/**
 * A video as the video server lists it.
 */
public class VideoModel {

    public int id;
    public String title;
    public String videoUrl;
    public String coverImageUrl;
    /** Length in seconds. */
    public long videoDuration;
    public String videoTag;
    public String gamePkgName;
    public String gameName;
    public int videoViewCount;
    public int likeCount;

    @Override
    public String toString() {
        return "VideoModel[ id = " + id + ", title = " + title + " ]";
    }
}
