package com.baidu.yunapp.wk.module.msgbox;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import core.common.base.prefs.PreferenceHelper;
import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.yunapp.wk.R;

/**
 * Message centre and push switch. Messages come from the message server, which the app has no
 * connection to: there is never a new message, no push card and no message-centre page. The push
 * switch is kept in preferences.
 */
public final class MessageBoxManager {

    private static final String PREFS_FILE = "msgbox";
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    /**
     * Result of {@link #hasNewMsg}.
     */
    public interface OnNewMsgCallback {
        void complete(boolean hasNewMsg);
    }

    private MessageBoxManager() {
    }

    /**
     * Opens the message centre. There is no message-centre page, so the user is told there are no
     * messages and false is returned.
     */
    public static boolean launchMessageCenter(Context context) {
        return launchMessageCenter(context, null);
    }

    /**
     * Opens the message centre at one message; as above, there is none.
     */
    public static boolean launchMessageCenter(Context context, String msgId) {
        ToastUtils.toast(context, R.string.msgbox_no_message, Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Marks the new messages as read. There are none.
     */
    public static void consumeNewMsg(Activity activity) {
    }

    /**
     * Tells the callback whether unread messages are waiting: never, without a message server.
     */
    public static void hasNewMsg(Activity activity, OnNewMsgCallback callback) {
        callback.complete(false);
    }

    /**
     * Shows the pending push message as a card on the page (from = the page name) and runs
     * onClosed when it is closed. No push message ever arrives, so no card is shown.
     */
    public static void showPushCard(Activity activity, String from, Runnable onClosed) {
    }

    /**
     * Whether the user wants push messages (on by default).
     */
    public static boolean isPushEnabled() {
        return PreferenceHelper.getInstance().getBoolean(AppContextProvider.getAppContext(),
                PREFS_FILE, KEY_PUSH_ENABLED, true);
    }

    /**
     * Turns push messages on.
     */
    public static void register() {
        PreferenceHelper.getInstance().putBoolean(AppContextProvider.getAppContext(),
                PREFS_FILE, KEY_PUSH_ENABLED, true);
    }

    /**
     * Turns push messages off.
     */
    public static void unregister() {
        PreferenceHelper.getInstance().putBoolean(AppContextProvider.getAppContext(),
                PREFS_FILE, KEY_PUSH_ENABLED, false);
    }
}
