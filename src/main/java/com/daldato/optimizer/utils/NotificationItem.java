package com.daldato.optimizer.utils;

import android.app.Notification;

/**
 * A built notification and how to post it (see NotificationHelper.show).
 */
public class NotificationItem {
    public final int id;
    public final Notification notification;
    /**
     * The notification's priority, Notification.PRIORITY_MIN (-2) to PRIORITY_MAX (2).
     */
    public int priority;
    /**
     * false: an update of a posted notification makes no sound or vibration again.
     */
    public boolean alert = true;
    /**
     * Posted after this delay.
     */
    public long delayMillis;

    public NotificationItem(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }
}
