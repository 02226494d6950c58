package com.baidu.yunapp.wk.module.share;

import android.graphics.Bitmap;

/**
 * What a share sends: the page url, its title, a line of text and the icon that stands for it.
 */
public class ShareMsg {
    public String url;
    public String title;
    public String text;
    public int iconRes;
    /** A picture of what is shared (a video's cover), instead of the icon; may be null. */
    public Bitmap bitmap;
    /** A closing line after the text. */
    public String endStr;
    /** Whether a video is shared. */
    public boolean isVideo;

    public ShareMsg(String url, String title, String text, int iconRes) {
        this.url = url;
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
    }

    public ShareMsg(String url, String title, String text, Bitmap bitmap) {
        this.url = url;
        this.title = title;
        this.text = text;
        this.bitmap = bitmap;
    }
}
