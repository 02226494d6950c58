package com.daldato.optimizer.utils;

import android.app.PendingIntent;

/**
 * The parts of a plain notification, built by NotificationUtils.show.
 */
public class NotificationData {
    /**
     * Content intent of an activity.
     */
    public static final int INTENT_ACTIVITY = 2;

    public int id;
    public int icon;
    public CharSequence title;
    public CharSequence ticker;
    public CharSequence text;
    public PendingIntent intent;
    /**
     * Notification.DEFAULT_* bits (1 sound).
     */
    public int defaults;
    /**
     * What the content intent opens; an activity's notification closes when tapped.
     */
    public int intentType;
}
