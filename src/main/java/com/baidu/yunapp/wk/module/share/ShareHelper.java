package com.baidu.yunapp.wk.module.share;

import android.app.Activity;

/**
 * Shares a page's content through the share sheet (ShareDialog), from the page named by shareFrom.
 */
public class ShareHelper {

    private final Activity mActivity;
    private ShareContent mContent;
    private boolean mFlag;
    /** The page the share starts from, e.g. "minigame". */
    public String shareFrom;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    public ShareHelper setContent(ShareContent content, boolean flag) {
        mContent = content;
        mFlag = flag;
        return this;
    }

    public void show() {
        new ShareDialog(mActivity)
                .init(new ShareMsg(mContent.url, mContent.title, mContent.msg, 0), mFlag)
                .from(shareFrom)
                .showShareDialog();
    }
}
