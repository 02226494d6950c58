/*
 * Static helpers over one private preferences file that holds the feedback draft: the text, the
 * contact, and the age and gender choices as indices. The getters return the caller's default, or
 * null for strings, when nothing is stored. The setters write with apply.
 */
package com.baidu.gamebox.module.feedback;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The draft of the feedback form, kept in shared preferences while the screen is away.
 */
public class FeedbackPrefs {

    private static final String PREFS_NAME = "gb_feedback_draft";

    /**
     * Not instantiable; all access is static.
     */
    private FeedbackPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // Each call looks the file up by name. Within one process the system returns the same
        // instance for the same name.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getAgeIndex(Context context, int def) {
        return prefs(context).getInt("age_index", def);
    }

    public static void setAgeIndex(Context context, int index) {
        // apply returns before the write reaches disk. A read made right afterwards already sees
        // the new value in memory.
        prefs(context).edit().putInt("age_index", index).apply();
    }

    public static int getGenderIndex(Context context, int def) {
        return prefs(context).getInt("gender_index", def);
    }

    public static void setGenderIndex(Context context, int index) {
        prefs(context).edit().putInt("gender_index", index).apply();
    }

    public static String getFeedback(Context context) {
        return prefs(context).getString("feedback", null);
    }

    public static void setFeedback(Context context, String feedback) {
        prefs(context).edit().putString("feedback", feedback).apply();
    }

    public static String getContact(Context context) {
        return prefs(context).getString("contact", null);
    }

    public static void setContact(Context context, String contact) {
        prefs(context).edit().putString("contact", contact).apply();
    }
}
