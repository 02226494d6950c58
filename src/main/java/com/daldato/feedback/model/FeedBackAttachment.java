package com.daldato.feedback.model;

/**
 * A file sent with a feedback, such as a game's screenshot.
 */
public class FeedBackAttachment {
    public int feedBackId;
    public String path;

    public FeedBackAttachment(int feedBackId, String path) {
        this.feedBackId = feedBackId;
        this.path = path;
    }
}
