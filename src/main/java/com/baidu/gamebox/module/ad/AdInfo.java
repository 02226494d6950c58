/*
 * Holds one loaded ad: its type keys, load status, request context and optional content parts for
 * pictures, download, video and encouragement data. The content constructors chain, each adding
 * one part and delegating the rest, and every constructor that takes an AdCommonInfo sets the
 * status to SUCCESS. The (extraParam, status) constructor is the one for results without content,
 * and it leaves all parts null. requestType, adChannel, pkgName and the counters are not set by
 * any constructor, so they stay at their defaults until a caller assigns the public fields.
 * toString prints null parts as empty text.
 */
package com.baidu.gamebox.module.ad;

import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;

import java.util.List;

public class AdInfo {
    /**
     * These type keys are public static and not final. AdHelper compares ad types against their
     * current values with equals.
     */
    public static String BIG_PIC = "bigPic";//大图
    public static String BIG_PIC_DOWNLOAD = "bigPicDownload";//大图下载
    public static String THREE_PIC = "threePics";//三图
    public static String THREE_PIC_DOWNLOAD = "threePicDownload";//三图下载
    public static String HORIZONTAL_VIDEO = "video";//视频 普通
    public static String HORIZONTAL_VIDEO_DOWNLOAD = "videoDownload";//视频下载 普通
    public static String VERTICAL_VIDEO = "verticalVideo";//竖版视频
    public static String VERTICAL_VIDEO_DOWNLOAD = "verticalVideoDownload";//竖版视频下载
    public static String ONE_PIC = "onePic";//一张图
    public static String SMALL_PIC_DOWNLOAD = "smallPicDownload";//小图下载

    public AdRequest.AdRequestType requestType;//请求广告的类型
    public AppSettingInfo.AdChannel adChannel;//广告渠道
    public String extraParam;//额外参数
    public AdStatus adStatus;//广告状态 是否加载成功
    public AdCommonInfo adCommonInfo;//广告通用的信息
    public List<String> picUrlList;//图片链接的数据
    public AdDownloadInfo adDownloadInfo;//下载的信息
    public AdVideoInfo videoInfo;//视频的信息
    public AdEncourage encourage;//激励的内容
    /**
     * Defaults to 0 and is never set by a constructor; only direct field writes change it.
     */
    public int adEncourageCount;
    public String pkgName;//当前的包名
    public int adNoClickAdCount;//未点击的广告的次数
    /**
     * Defaults to false until a caller assigns it.
     */
    public boolean adEncourageEnd;//当前的激励是否结束

    /**
     * Content constructors always set SUCCESS; EMPTY and UNKNOWN only come through the
     * (extraParam, status) constructor or a direct write.
     */
    public enum AdStatus {
        EMPTY,SUCCESS,UNKNOWN,
    }

    public static class AdDownloadInfo {
        public String apkName;// 应用包名
        public String appName;// 应用名称
        public String downloadUrl;

        @Override
        public String toString() {
            return "AdDownloadInfo{" +
                    "apkName='" + apkName + '\'' +
                    ", appName='" + appName + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    '}';
        }
    }

    public static class AdVideoInfo {
        public String videoUrl;//视频链接
        public String videoDuration;//视频时长
        public String poster;//对应的图片链接
        public String icon;//下载小图标

        @Override
        public String toString() {
            return "AdVideoInfo{" +
                    "videoUrl='" + videoUrl + '\'' +
                    ", videoDuration='" + videoDuration + '\'' +
                    ", poster='" + poster + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    public static class AdEncourage {
        public String downloads;//下载量
        public String comments;//评论量
        public String score;//评分

        @Override
        public String toString() {
            return "AdEncourage{" +
                    "downloads='" + downloads + '\'' +
                    ", comments='" + comments + '\'' +
                    ", score='" + score + '\'' +
                    '}';
        }
    }

    public static class AdCommonInfo {
        /**
         * Stored as an int, but toString wraps it in quotes like the string fields.
         */
        public int id;// 广告id
        public String layout;//扩展字段
        public String name; // 应用名称
        public String title; // title
        public String desc; // 应用描述
        public String jumpUrl;

        @Override
        public String toString() {
            return "AdCommonInfo{" +
                    "id='" + id + '\'' +
                    ", layout='" + layout + '\'' +
                    ", name='" + name + '\'' +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    '}';
        }
    }

    /**
     * Leaves every content part null, so code reading picUrlList or videoInfo on such a result
     * must handle null.
     */
    public AdInfo(String extraParam, AdStatus status) {
        this.extraParam = extraParam;
        this.adStatus = status;
    }

    public AdInfo(AdCommonInfo adCommonInfo, String extraParam) {
        this.adCommonInfo = adCommonInfo;
        // SUCCESS is set even when adCommonInfo is null; the status does not check the content.
        this.adStatus = AdStatus.SUCCESS;
        this.extraParam = extraParam;
    }

    public AdInfo(AdCommonInfo adCommonInfo, List<String> picUrlList, String extraParam) {
        // Delegating lets the base constructor set status and extraParam in one place, and this
        // constructor adds only its own part.
        this(adCommonInfo, extraParam);
        this.picUrlList = picUrlList;
    }

    public AdInfo(AdCommonInfo adCommonInfo, List<String> picUrlList, AdDownloadInfo adDownloadInfo, String extraParam) {
        this(adCommonInfo, picUrlList, extraParam);
        this.adDownloadInfo = adDownloadInfo;
    }

    public AdInfo(AdCommonInfo adCommonInfo, AdVideoInfo videoInfo, String extraParam) {
        this(adCommonInfo, extraParam);
        this.videoInfo = videoInfo;
    }

    public AdInfo(AdCommonInfo adCommonInfo, AdDownloadInfo adDownloadInfo, AdVideoInfo videoInfo, String extraParam) {
        this(adCommonInfo, videoInfo, extraParam);
        this.adDownloadInfo = adDownloadInfo;
    }

    /**
     * Chain: this constructor calls (common, video, extra), which calls (common, extra), so the
     * status, video and encouragement parts are set and picUrlList stays null.
     */
    public AdInfo(AdCommonInfo adCommonInfo, AdVideoInfo videoInfo, AdEncourage encourage, String extraParam) {
        this(adCommonInfo, videoInfo, extraParam);
        this.encourage = encourage;
    }

    public AdInfo(AdCommonInfo adCommonInfo, AdDownloadInfo adDownloadInfo, AdVideoInfo videoInfo, AdEncourage encourage, String extraParam) {
        // Trace: the five-argument form goes through the encourage, video and common constructors
        // in turn, then sets the download part last. The result has SUCCESS with video, encourage
        // and download set, and no picture list.
        this(adCommonInfo, videoInfo, encourage, extraParam);
        this.adDownloadInfo = adDownloadInfo;
    }

    @Override
    public String toString() {
        // Null parts print as empty text, for example "adCommonInfo=, picUrlList=". A null pkgName
        // or extraParam still prints as 'null' inside quotes.
        return "AdInfo{" +
                "adCommonInfo=" + (adCommonInfo == null ? "":adCommonInfo) +
                ", picUrlList=" + (picUrlList == null ? "":picUrlList) +
                ", adDownloadInfo=" + (adDownloadInfo == null ? "":adDownloadInfo) +
                ", videoInfo=" + (videoInfo == null ? "":videoInfo) +
                ", encourage=" + (encourage == null ? "":encourage) +
                ", adNoClickAdCount=" + adNoClickAdCount +
                ", pkgName='" + pkgName + '\'' +
                ", adEncourageCount=" + adEncourageCount +
                ", requestType=" + requestType +
                ", adChannel=" + adChannel +
                ", adStatus=" + adStatus +
                ", extraParam='" + extraParam + '\'' +
                '}';
    }
}
