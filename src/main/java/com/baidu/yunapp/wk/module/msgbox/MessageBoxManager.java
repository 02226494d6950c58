package com.baidu.yunapp.wk.module.msgbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.common.base.prefs.PreferenceHelper;
import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKServerUrl;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message centre and push messages of this device, from the message server; the push switch is
 * kept in preferences and told to the server.
 */
public final class MessageBoxManager {
    private static final String TAG = "MessageBoxManager";

    private static final String PREFS_FILE = "msgbox";
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    /**
     * Result of {@link #hasNewMsg}.
     */
    public interface OnNewMsgCallback {
        void complete(boolean hasNewMsg);
    }

    /**
     * A message of the message centre.
     */
    public static class Message {
        public String id;
        public String title;
        public String content;
        /** When it was sent, in ms since the epoch. */
        public long time;
        public boolean read;

        static Message from(JSONObject json) {
            Message message = new Message();
            message.id = json.optString("id");
            message.title = json.optString("title");
            message.content = json.optString("content");
            message.time = json.optLong("time");
            message.read = json.optBoolean("read");
            return message;
        }
    }

    private MessageBoxManager() {
    }

    /**
     * Opens the message centre.
     */
    public static boolean launchMessageCenter(Context context) {
        return launchMessageCenter(context, null);
    }

    /**
     * Opens the message centre at message msgId (all messages when null).
     */
    public static boolean launchMessageCenter(Context context, String msgId) {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        intent.putExtra(MessageCenterActivity.EXTRA_MSG_ID, msgId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Marks the messages read at the server, in the background.
     */
    public static void consumeNewMsg(Activity activity) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                try {
                    request("read", null, true);
                } catch (IOException | JSONException e) {
                    LogHelper.e(TAG, "consumeNewMsg", e);
                }
            }
        });
    }

    /**
     * Tells the callback, on the UI thread, whether unread messages are waiting at the server
     * (false when it can't be reached).
     */
    public static void hasNewMsg(final Activity activity, final OnNewMsgCallback callback) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                boolean hasNew = false;
                try {
                    hasNew = request("unread", null, false).getInt("count") > 0;
                } catch (IOException | JSONException e) {
                    LogHelper.e(TAG, "hasNewMsg", e);
                }
                final boolean result = hasNew;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.complete(result);
                    }
                });
            }
        });
    }

    /**
     * The messages of the centre, newest first (blocks; not on the UI thread).
     */
    static List<Message> loadMessages() throws IOException, JSONException {
        JSONArray array = request("list", null, false).getJSONArray("messages");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(Message.from(array.getJSONObject(i)));
        }
        return messages;
    }

    /**
     * Shows the pending push message as a card on the page (from = the page name) and runs
     * onClosed (if any) when it is closed. Nothing is shown while push is off or no message is
     * pending; a tap on the card opens the message in the centre.
     */
    public static void showPushCard(final Activity activity, final String from, final Runnable onClosed) {
        if (!isPushEnabled()) {
            return;
        }
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = request("push", "from=" + Uri.encode(from), false).optJSONObject("message");
                    if (json != null) {
                        final Message message = Message.from(json);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    addPushCard(activity, message, onClosed);
                                }
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    LogHelper.e(TAG, "showPushCard", e);
                }
            }
        });
    }

    private static void addPushCard(final Activity activity, final Message message, final Runnable onClosed) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View card = LayoutInflater.from(activity).inflate(R.layout.msgbox_push_card, content, false);
        ((TextView) card.findViewById(R.id.msgbox_card_title)).setText(message.title);
        ((TextView) card.findViewById(R.id.msgbox_card_content)).setText(message.content);
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                content.removeView(card);
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        };
        card.findViewById(R.id.msgbox_card_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.run();
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMessageCenter(activity, message.id);
                close.run();
            }
        });
        content.addView(card);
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
        setPushEnabled(true);
    }

    /**
     * Turns push messages off.
     */
    public static void unregister() {
        setPushEnabled(false);
    }

    private static void setPushEnabled(final boolean enabled) {
        PreferenceHelper.getInstance().putBoolean(AppContextProvider.getAppContext(),
                PREFS_FILE, KEY_PUSH_ENABLED, enabled);
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                try {
                    request("register", "enabled=" + enabled, true);
                } catch (IOException | JSONException e) {
                    LogHelper.e(TAG, "register " + enabled, e);
                }
            }
        });
    }

    /**
     * One request of this device to the message server; returns the answer's data.
     */
    private static JSONObject request(String action, String params, boolean post)
            throws IOException, JSONException {
        Context context = AppContextProvider.getAppContext();
        HttpUtils.HttpRequestConfig config = new HttpUtils.HttpRequestConfig();
        config.extraParams = "cuid=" + Uri.encode(DeviceUtils.getCUID()) + (params == null ? "" : "&" + params);
        String url = WKServerUrl.COMMON_URL + "api/msgbox/" + action;
        String response = post ? HttpUtils.post(context, url, new byte[0], config)
                : HttpUtils.request(context, url, config);
        return new JSONObject(response).getJSONObject("data");
    }
}
