/*
 * Mutable holder for one recorded video's metadata, with public fields plus a getter and setter
 * for each. UploadRequest reads title, description, uid, cuid, shareType, videoUrl and coverUrl
 * from it to build the create-record request, and RecordShareDialog fills uid, cuid, title and
 * shareType before an upload and stores the returned vid afterwards. Because the fields are
 * public, code can also bypass the setters.
 */
package com.baidu.gamebox.module.videorecorder;

/**
 * Bean holding information about a recorded video, used when uploading and sharing it.
 */
public class VideoInfo {

    public String title;

    public String description;

    public String category;

    public String tags;

    public String uid;

    public String cuid;

    /**
     * Defaults to 0 when never set; it is the one field that createVideoRecord always sends, and
     * the friend share sets it to 2.
     */
    public int shareType;

    /**
     * Empty until a record is created; RecordShareDialog stores the id passed to
     * onCreateRecordSuccess here.
     */
    public String vid;

    public String videoUrl;

    public String coverUrl;

    public String getCategory() {
        return category;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCuid() {
        return cuid;
    }

    public String getDescription() {
        return description;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public String getVid() {
        return vid;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", category='" + category + '\'' +
                ", tags='" + tags + '\'' +
                ", uid='" + uid + '\'' +
                ", cuid='" + cuid + '\'' +
                ", shareType=" + shareType +
                ", vid='" + vid + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                '}';
    }
}
