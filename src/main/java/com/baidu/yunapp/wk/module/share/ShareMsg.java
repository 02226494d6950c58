package com.baidu.yunapp.wk.module.share;

/**
 * What a share sends: the page url, its title, a line of text and the icon that stands for it.
 */
public class ShareMsg {
    public String url;
    public String title;
    public String text;
    public int iconRes;

    public ShareMsg(String url, String title, String text, int iconRes) {
        this.url = url;
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
    }
}
