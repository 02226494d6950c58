/*
 * Thin wrapper that forwards each query and write to FeedbackDbHelper's static methods, using the
 * context captured at construction. It holds no other state.
 */
package app.feedback.db;

import android.content.Context;

import feedback.cache.CacheEntryWithMeta;
import feedback.net.FeedbackRecord;

import com.daldato.feedback.model.FeedBackAttachment;
import com.daldato.feedback.model.FeedBackReply;
import com.daldato.feedback.model.FeedBackTopic;

import java.util.ArrayList;

public class FeedbackDataSource {
    public Context context;

    public FeedbackDataSource(Context appContext) {
        this.context = appContext;
    }

    public long getUnreadCount(String userId) {
        return FeedbackDbHelper.countUnread(context, userId);
    }
    public ArrayList<FeedBackTopic> queryTopics(String userId, int i) {
        return FeedbackDbHelper.queryTopics(context,userId);
    }

    public ArrayList<FeedBackReply> queryReplies(String userId, int topicId, String localId) {
        return FeedbackDbHelper.queryReplies(context,userId);
    }

    /**
     * saveRecord and upsertRecord make the same writeRecord call, so whether a write inserts or
     * replaces a row is decided inside FeedbackDbHelper.
     */
    public void saveRecord(FeedbackRecord record) {
        FeedbackDbHelper.writeRecord(context,record);
    }

    /**
     * Returns the helper's boolean result unchanged, as saveTopic does.
     */
    public boolean saveAttachment(FeedBackAttachment feedBackAttachments) {
        return FeedbackDbHelper.saveAttachment(context,feedBackAttachments);
    }

    public boolean saveTopic(FeedBackTopic feedBackTopic) {
        return FeedbackDbHelper.saveTopic(context,feedBackTopic);
    }

    public ArrayList<CacheEntryWithMeta> queryMessages(String userId, int messageType) {
        return FeedbackDbHelper.queryMessages(context,userId);
    }

    public void upsertRecord(FeedbackRecord record) {
        FeedbackDbHelper.writeRecord(context,record);
    }

    /**
     * Deletion is delegated too; the helper decides which stored row matches the record.
     */
    public void removeRecord(FeedbackRecord record) {
        FeedbackDbHelper.deleteRecord(context,record);
    }
}
