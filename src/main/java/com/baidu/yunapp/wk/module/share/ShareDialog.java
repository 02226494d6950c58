package com.baidu.yunapp.wk.module.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Share sheet: hands the message to the system share chooser as plain text (title, text, url and
 * closing line),
 * with the title as subject. Set up with init and from, then shown with showShareDialog.
 */
public class ShareDialog {
    private final Activity mActivity;
    private ShareMsg mMsg;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The flag (true from the video player, false elsewhere) changes nothing in the system
     * chooser's plain-text share.
     */
    public ShareDialog init(ShareMsg msg, boolean flag) {
        mMsg = msg;
        return this;
    }

    /**
     * The page the share starts from, e.g. "my". The callers report their own share events, so
     * the chooser needs nothing from it.
     */
    public ShareDialog from(String from) {
        return this;
    }

    public void showShareDialog() {
        StringBuilder content = new StringBuilder();
        append(content, mMsg.title);
        append(content, mMsg.text);
        append(content, mMsg.url);
        append(content, mMsg.endStr);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mMsg.title);
        send.putExtra(Intent.EXTRA_TEXT, content.toString());
        mActivity.startActivity(Intent.createChooser(send, mMsg.title));
    }

    private static void append(StringBuilder content, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(line);
        }
    }
}
