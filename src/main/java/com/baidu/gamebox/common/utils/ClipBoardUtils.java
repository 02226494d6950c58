package com.baidu.gamebox.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard helpers.
 */
public class ClipBoardUtils {

    private static final String TAG = "ClipBoardUtils";

    public static void setClipboardText(Context context, String label, String text) {
        setClipboardText(context, label, text, false);
    }

    /**
     * Puts text on the clipboard under the given label.
     *
     * @param logText also writes the copied text to the log
     */
    public static void setClipboardText(Context context, String label, String text, boolean logText) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
        if (logText) {
            LogHelper.d(TAG, "%s: %s", label, text);
        }
    }
}
