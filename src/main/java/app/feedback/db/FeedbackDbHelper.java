package app.feedback.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.daldato.feedback.model.FeedBackAttachment;
import com.daldato.feedback.model.FeedBackReply;
import com.daldato.feedback.model.FeedBackTopic;

import feedback.cache.CacheEntryWithMeta;
import feedback.net.FeedbackRecord;
import feedback.provider.FeedbackContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads and writes the feedback store through its ContentProvider (FeedbackContract). The replies
 * of a feedback are kept as a record labelled "reply", keyed "reply_&lt;feedback id&gt;", whose
 * payload is {"userId", "feedbackId", "replies": [{"content", "time"}]}.
 */
public class FeedbackDbHelper {

    public static final String LABEL_REPLY = "reply";

    private FeedbackDbHelper() {
    }

    /**
     * The replies of the user's feedbacks that are not read yet.
     */
    public static long countUnread(Context context, String userId) {
        long unread = 0;
        for (FeedBackTopic topic : queryTopics(context, userId)) {
            unread += topic.unread;
        }
        return unread;
    }

    /**
     * The user's feedbacks, newest first.
     */
    public static ArrayList<FeedBackTopic> queryTopics(Context context, String userId) {
        ArrayList<FeedBackTopic> topics = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(FeedbackContract.TopicsContract.contentUri,
                new String[]{"feedback_id", "user_id", "content", "contact", "time", "unread"},
                "user_id = ?", new String[]{userId}, "time DESC")) {
            while (c != null && c.moveToNext()) {
                FeedBackTopic topic = new FeedBackTopic(c.getInt(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getLong(4));
                topic.unread = c.getInt(5);
                topics.add(topic);
            }
        }
        return topics;
    }

    /**
     * The replies to the user's feedbacks.
     */
    public static ArrayList<FeedBackReply> queryReplies(Context context, String userId) {
        ArrayList<FeedBackReply> replies = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(FeedbackContract.RecordsContract.contentUri,
                new String[]{"payload"}, "label = ?", new String[]{LABEL_REPLY}, "timestamp")) {
            while (c != null && c.moveToNext()) {
                JSONObject payload = new JSONObject(c.getString(0));
                if (!userId.equals(payload.optString("userId"))) {
                    continue;
                }
                JSONArray list = payload.optJSONArray("replies");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject reply = list.getJSONObject(i);
                    replies.add(new FeedBackReply(payload.optInt("feedbackId"), reply.optString("content"),
                            reply.optLong("time")));
                }
            }
        } catch (JSONException e) {
            // a record that is no reply list: skipped with the rest
        }
        return replies;
    }

    /**
     * The user's feedbacks as cached messages.
     */
    public static ArrayList<CacheEntryWithMeta> queryMessages(Context context, String userId) {
        ArrayList<CacheEntryWithMeta> messages = new ArrayList<>();
        for (FeedBackTopic topic : queryTopics(context, userId)) {
            messages.add(new CacheEntryWithMeta(userId, null, topic.content, topic.time, topic.feedBackId, 0));
        }
        return messages;
    }

    public static boolean saveAttachment(Context context, FeedBackAttachment attachment) {
        ContentValues values = new ContentValues();
        values.put("feedback_id", attachment.feedBackId);
        values.put("path", attachment.path);
        return context.getContentResolver().insert(FeedbackContract.AttachmentsContract.contentUri, values) != null;
    }

    /**
     * Stores the feedback; one of the same id is replaced.
     */
    public static boolean saveTopic(Context context, FeedBackTopic topic) {
        ContentValues values = new ContentValues();
        values.put("feedback_id", topic.feedBackId);
        values.put("user_id", topic.userId);
        values.put("content", topic.content);
        values.put("contact", topic.contact);
        values.put("time", topic.time);
        values.put("unread", topic.unread);
        return context.getContentResolver().insert(FeedbackContract.TopicsContract.contentUri, values) != null;
    }

    /**
     * Stores the record; one of the same key is replaced.
     */
    public static void writeRecord(Context context, FeedbackRecord record) {
        ContentValues values = new ContentValues();
        values.put("key", record.getKey());
        values.put("payload", record.getPayload().toString());
        values.put("timestamp", record.getTimestamp());
        values.put("label", record.getLabel());
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(FeedbackContract.RecordsContract.contentUri, values);
    }

    /**
     * Deletes the record of the record's key.
     */
    public static void deleteRecord(Context context, FeedbackRecord record) {
        context.getContentResolver().delete(FeedbackContract.RecordsContract.contentUri, "key = ?",
                new String[]{record.getKey()});
    }
}
