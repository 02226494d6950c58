package com.baidu.yunapp.wk.module.share;

/**
 * What a page shares: its url, a title and a line of text.
 */
public class ShareContent {
    public final String url;
    public final String title;
    public final String msg;

    public ShareContent(String url, String title, String msg) {
        this.url = url;
        this.title = title;
        this.msg = msg;
    }
}
