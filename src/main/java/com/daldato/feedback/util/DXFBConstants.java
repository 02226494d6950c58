package com.daldato.feedback.util;

/**
 * Broadcasts of the feedback library, sent to this package (FeedbackReceiver takes them).
 */
public class DXFBConstants {
    /**
     * The feedback library has started in this process: its reply checks resume.
     */
    public static final String ACTION_FIRST_LANUCH = "com.daldato.feedback.intent.FIRST_LAUNCH";
    /**
     * The feedback server has new replies; extra "update_number" (int) counts them.
     */
    public static final String ACTION_DATA_UPDATE = "com.daldato.feedback.intent.DATA_UPDATE";
    /**
     * The alarm of the next reply check.
     */
    public static final String ACTION_CHECK_UPDATE = "com.daldato.feedback.intent.CHECK_UPDATE";

    private DXFBConstants() {
    }
}
