package com.baidu.yunapp.wk.module.floating.perm;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * The overlay permission on stock Android: from 6.0 on the system's "draw over other apps"
 * setting; before that the app op, which only ROMs with their own permission manager take away
 * (the ROM classes extend this one with their manager's page).
 */
public class CommonPerm implements IFloatingPerm {
    public static final String TAG = "FloatingPerm";

    /** The app op of overlay windows (AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW from 6.0 on). */
    public static final String OP_SYSTEM_ALERT_WINDOW = "android:system_alert_window";

    @Override
    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager appOps =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOps.checkOpNoThrow(OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Where the op cannot be read, the permission was granted at install.
            LogHelper.e(TAG, "checkPermission() error", e);
            return true;
        }
    }

    @Override
    public boolean requestPermission(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
        } else {
            intent = getLegacyPermIntent(activity);
        }
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "requestPermission() error", e);
            return false;
        }
    }

    /**
     * The ROM's permission page before Android 6.0; stock Android has none.
     */
    protected Intent getLegacyPermIntent(Context context) {
        return null;
    }

    /**
     * The system page of this app's details.
     */
    protected static Intent appDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
