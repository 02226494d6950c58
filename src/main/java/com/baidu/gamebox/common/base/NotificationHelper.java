/*
 * Two paths post notifications. One finishes a prebuilt item's notification: it sets priority and
 * alert-once, moves the notification into a channel created on first use from Android 8, then
 * posts it now or after a delay. The other builds an install prompt for an APK path, keyed by the
 * package's hash, so a newer prompt for the same package replaces the old one.
 */
package com.baidu.gamebox.common.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.baidu.yunapp.R;
import com.daldato.optimizer.utils.NotificationItem;

import java.io.File;

/**
 * Posts the app's notifications: on Android 8 and later in the app's channel; and the install
 * notification of a downloaded APK: a tap opens the system installer on it; clearing it sends the
 * given result intent (the install did not happen).
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "app";
    private static final String CHANNEL = "apk_install";

    private NotificationHelper() {
    }

    /**
     * @return iconResId when one is given (above 0), else def when given, else the app's status
     * bar icon
     */
    public static int getSmallIcon(int iconResId, int def) {
        // Example: (0, 5) gives 5; (0, 0) and (-1, -1) give the status bar icon.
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
            // So re-posting the same id updates it silently.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }
        // Channels exist from Android 8; the app channel is created once, and recoverBuilder
        // rebuilds the given notification with its channel id set.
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
            // The delayed post is queued on the main looper; a later notify with the same id
            // replaces whichever came first.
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

    /**
     * @return the notification id (one per package)
     */
    public static int show(Context context, String pkg, String path, Bitmap largeIcon, Intent resultIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Re-creating an existing channel only updates its name, so each call may do this.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.common_install_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The id is also each PendingIntent's request code, so prompts for different packages keep
        // separate intents; two packages with equal hashes share one notification.
        int id = pkg != null ? pkg.hashCode() : path.hashCode();
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException; the read grant lets the installer open the content URI.
        install.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(context.getString(R.string.common_install_notification_title))
                .setContentText(pkg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, install, PendingIntent.FLAG_IMMUTABLE));
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        if (resultIntent != null) {
            // FLAG_UPDATE_CURRENT puts the newest resultIntent's extras into an existing delete
            // intent for this id.
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, id, resultIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(id, builder.build());
        return id;
    }
}
