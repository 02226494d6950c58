package com.daldato.feedback.model;

/**
 * A feedback the user sent, with the id the feedback server gave it.
 */
public class FeedBackTopic {
    public int feedBackId;
    public String userId;
    public String content;
    public String contact;
    public long time;
    /**
     * Replies not read yet.
     */
    public int unread;

    public FeedBackTopic(int feedBackId, String userId, String content, String contact, long time) {
        this.feedBackId = feedBackId;
        this.userId = userId;
        this.content = content;
        this.contact = contact;
        this.time = time;
    }

    public int getFeedBackId() {
        return feedBackId;
    }
}
