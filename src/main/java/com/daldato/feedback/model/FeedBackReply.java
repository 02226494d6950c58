package com.daldato.feedback.model;

/**
 * A reply of the feedback server to one feedback.
 */
public class FeedBackReply {
    public int feedBackId;
    public String content;
    public long time;

    public FeedBackReply(int feedBackId, String content, long time) {
        this.feedBackId = feedBackId;
        this.content = content;
        this.time = time;
    }
}
