/*
 * Handles three feedback-library broadcasts by their action. The first-launch action resumes
 * NotifyScheduler's alarm, and the check action asks the scheduler for a check. The data-update
 * action starts one reply request for each stored topic of the device's user and posts a
 * notification that shows the intent's "update_number". The requests run on their own threads, so
 * the notification is posted before any of them answers, and the feedback store is written from
 * those threads.
 */
package com.daldato.feedback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.feedback.FeedbackBase;
import app.feedback.NotifyScheduler;
import app.feedback.db.FeedbackDataSource;
import app.feedback.db.FeedbackDbHelper;

import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.module.feedback.FeedbackActivity;
import com.baidu.yunapp.R;
import com.daldato.feedback.model.FeedBackTopic;
import com.daldato.feedback.network.JsonRequest;
import com.daldato.feedback.util.DXFBConstants;
import com.daldato.optimizer.utils.NotificationData;
import com.daldato.optimizer.utils.NotificationUtils;

import feedback.net.FeedbackRecord;
import feedback.net.FeedbackUrls;
import feedback.net.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;

/**
 * The feedback library's broadcasts: its start resumes the reply checks, their alarm runs a check,
 * and new replies are fetched into the feedback store (unread) and told in a notification that
 * opens the feedback screen.
 */
public class FeedbackReceiver extends BroadcastReceiver {

    /**
     * Id of the new-replies notification.
     */
    public static final int NOTIFICATION_ID = 7;

    /**
     * Intents with any other action are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DXFBConstants.ACTION_FIRST_LANUCH.equals(action)) {
            NotifyScheduler.getInstance(context).resumeAlarm(context);
        } else if (DXFBConstants.ACTION_CHECK_UPDATE.equals(action)) {
            NotifyScheduler.getInstance(context).requestNotifyCheck();
        } else if (DXFBConstants.ACTION_DATA_UPDATE.equals(action)) {
            // Used only in the notification's text; it is 0 when the extra is absent.
            int count = intent.getIntExtra("update_number", 0);
            fetchReplies(context.getApplicationContext());
            showNotification(context, count);
        }
    }

    /**
     * Asks the server for the replies to each of the user's feedbacks; the new ones count as
     * unread.
     */
    private static void fetchReplies(final Context context) {
        final FeedbackDataSource store = new FeedbackDataSource(context);
        final String userId = DeviceUtils.getCUID();
        // Each topic gets its own request; a topic for which no reply uri can be built is skipped.
        for (final FeedBackTopic topic : store.queryTopics(userId, 0)) {
            URI uri = FeedbackUrls.replyUri(context, FeedbackBase.feedbackUrl, 1, topic);
            if (uri == null) {
                continue;
            }
            // Sent at once (delay 0), with its traffic counted under tag 77829; the callback runs
            // on the request's thread.
            JsonRequest.get(context, 77829, uri, 0L, new JsonRequest.Callback() {
                @Override
                public void onResponse(JSONObject json, long requestTime) {
                    if (json == null || ResponseParser.getCode(json) != 200 || json.optJSONObject("data") == null) {
                        return;
                    }
                    JSONArray replies = json.optJSONObject("data").optJSONArray("replies");
                    int known = 0;
                    for (com.daldato.feedback.model.FeedBackReply reply : store.queryReplies(userId, topic.feedBackId, null)) {
                        if (reply.feedBackId == topic.feedBackId) {
                            known++;
                        }
                    }
                    // New replies are the server's count minus the count stored for the topic: 5
                    // from the server and 3 stored give 2, and a count that is equal or lower
                    // stores nothing.
                    int fresh = (replies == null ? 0 : replies.length()) - known;
                    if (fresh <= 0) {
                        return;
                    }
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("userId", userId);
                        payload.put("feedbackId", topic.feedBackId);
                        payload.put("replies", replies);
                        // The key "reply_<id>" makes each fetch replace the topic's earlier reply
                        // record rather than add one.
                        FeedbackRecord record = new FeedbackRecord("reply_" + topic.feedBackId, payload, requestTime);
                        record.setLabel(FeedbackDbHelper.LABEL_REPLY);
                        store.upsertRecord(record);
                        // Unread replies accumulate until something else resets the count, and the
                        // topic is saved with the new value.
                        topic.unread += fresh;
                        store.saveTopic(topic);
                    } catch (org.json.JSONException e) {
                        // not stored; asked again at the next new reply
                    }
                }
            });
        }
    }

    private static void showNotification(Context context, int count) {
        // NEW_TASK is needed because the activity is started from outside any activity.
        Intent open = new Intent(context, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.feedback_reply_notify_title);
        // The fixed NOTIFICATION_ID makes each new-replies notice replace the previous one.
        NotificationData data = NotificationUtils.create(-1, title, title,
                context.getString(R.string.feedback_reply_notify_text, count), pi, NOTIFICATION_ID);
        data.intentType = NotificationData.INTENT_ACTIVITY;
        NotificationUtils.show(context, data);
    }
}
