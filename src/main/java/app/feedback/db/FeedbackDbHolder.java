/*
 * Lazily creates one process-wide FeedbackDbHolder from the application context; synchronized
 * getInstance keeps concurrent first calls from building two.
 */
package app.feedback.db;

import android.content.Context;

public class FeedbackDbHolder {

    public static FeedbackDbHolder instance;

    public FeedbackDbHolder(Context context) {
    }

    public static synchronized FeedbackDbHolder getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackDbHolder(context.getApplicationContext());
        }
        return instance;
    }

}
