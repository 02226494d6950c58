/*
 * create fills a NotificationData, and show builds a Notification from it and hands it with its id
 * to NotificationHelper.show. post hands over a ready NotificationItem using the app context.
 * cancel removes a notification by id through the system NotificationManager.
 */
package com.daldato.optimizer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.gamebox.common.base.NotificationHelper;

import core.common.utils.app.AppContextProvider;

/**
 * Posts and removes the app's notifications.
 */
public class NotificationUtils {

    private NotificationUtils() {
    }

    public static NotificationData create(int icon, CharSequence title, CharSequence ticker, CharSequence text,
                                          android.app.PendingIntent intent, int id) {
        NotificationData data = new NotificationData();
        data.icon = icon;
        data.title = title;
        data.ticker = ticker;
        data.text = text;
        data.intent = intent;
        data.id = id;
        return data;
    }

    public static void show(Context context, NotificationData data) {
        // create leaves defaults and intentType at 0, so unless the caller sets them, no DEFAULT_*
        // behaviour applies and a tap does not remove the notification.
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(NotificationHelper.getSmallIcon(data.icon, 0))
                .setContentTitle(data.title)
                .setTicker(data.ticker)
                .setContentText(data.text)
                .setContentIntent(data.intent)
                .setDefaults(data.defaults)
                .setAutoCancel(data.intentType == NotificationData.INTENT_ACTIVITY);
        // The new item keeps priority 0, alert true and no delay.
        NotificationHelper.show(context, new NotificationItem(data.id, builder.build()));
    }

    public static void post(NotificationItem item) {
        NotificationHelper.show(AppContextProvider.getContext(), item);
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
