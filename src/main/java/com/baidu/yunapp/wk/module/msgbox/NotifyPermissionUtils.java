package com.baidu.yunapp.wk.module.msgbox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * The permission to post notifications (push messages).
 */
public final class NotifyPermissionUtils {

    private static final int REQUEST_POST_NOTIFICATIONS = 0x4e50;

    private NotifyPermissionUtils() {
    }

    public static boolean isPostNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Asks the user for the permission (Android 13 on; before, notifications need none).
     */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS);
        }
    }
}
