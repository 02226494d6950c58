package com.baidu.gamebox.common.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.yunapp.R;
import com.daldato.optimizer.utils.NotificationItem;

/**
 * Posts the app's notifications: on Android 8 and later in the app's one channel.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "app";

    private NotificationHelper() {
    }

    /**
     * @return iconResId when one is given (above 0), else def when given, else the app's status
     * bar icon
     */
    public static int getSmallIcon(int iconResId, int def) {
        if (iconResId > 0) {
            return iconResId;
        }
        return def > 0 ? def : R.mipmap.statusbar_icon;
    }

    public static void show(Context context, final NotificationItem item) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = item.notification;
        notification.priority = item.priority;
        if (!item.alert) {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        final Notification posted = notification;
        if (item.delayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    nm.notify(item.id, posted);
                }
            }, item.delayMillis);
        } else {
            nm.notify(item.id, posted);
        }
    }
}
