/*
 * Offers two ways to request runtime permissions. requestPermission keeps one static
 * PermissionHandler callback and answers it from the three-argument onRequestPermissionsResult
 * when the code is REQUEST_CODE. with(..).request() instead leaves the answer to the activity,
 * which passes it to the four-argument overload; that overload splits the permissions into granted
 * and denied for a PermissionCallbacks. The other helpers check results, detect permanent denials
 * and send the user to the app's system settings page.
 */
package com.baidu.gamebox.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.gamebox.api.handler.PermissionHandler;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for them and hands the result to the callback of the request, which
 * the activity passes on from its onRequestPermissionsResult.
 */
public class PermissionHelper {
    public static final String TAG = "PermissionHelper";
    public static final int REQUEST_CODE = 0x6b0;

    /**
     * Holds the pending requestPermission callback between the system request and its answer; a
     * second request made before the answer replaces it.
     */
    private static PermissionHandler.PermissionCallback sCallback;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty array counts as all granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions; the callback hears the result at once when all are granted.
     */
    public static void requestPermission(Activity activity, String[] permissions,
                                         PermissionHandler.PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            // A new int array is all zeros, which equals PERMISSION_GRANTED, so every entry
            // reports granted.
            int[] results = new int[permissions.length];
            callback.onPermissionResult(permissions, results);
            return;
        }
        sCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes, such as those of with(..).request(), are left alone.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        PermissionHandler.PermissionCallback callback = sCallback;
        // Cleared before the call, so a request that the callback starts from inside can store its
        // own callback without it being wiped afterwards.
        sCallback = null;
        if (callback != null) {
            callback.onPermissionResult(permissions, grantResults);
        }
    }

    public static boolean isPermissionsGranted(String[] permissions, int[] grantResults) {
        // False when results are missing or fewer than the permissions, for example two
        // permissions with one result; otherwise each result must be PERMISSION_GRANTED.
        if (grantResults == null || permissions == null || grantResults.length == 0
                || grantResults.length < permissions.length) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when a denied permission may not be asked for again ("don't ask again")
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, String[] permissions, int[] grantResults) {
        // Bounded by the shorter array; an entry counts when it was denied and
        // shouldShowRequestPermissionRationale returns false for it.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells what is missing and offers the app's system settings.
     */
    public static void showPermissionGuideDialog(final Activity activity, String[] permissions, String message) {
        LogHelper.d(TAG, "showPermissionGuideDialog() %d permissions", permissions.length);
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setMessage(message);
        dialog.setOkBtn(R.string.gb_open_system_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting(activity);
            }
        });
        dialog.setCancelBtn(R.string.gb_permission_reject, null);
        dialog.show();
    }

    public static void openSetting(Activity activity) {
        // Points the settings screen at this app through a package URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the screen is logged and otherwise ignored.
            LogHelper.e(TAG, "openSetting() failed", e);
        }
    }

    /**
     * A request of permissions for the activity, made with request().
     */
    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static final class Request {
        private final Activity activity;
        /**
         * Defaults to REQUEST_CODE and no permissions until the builder methods set them.
         */
        private int requestCode = REQUEST_CODE;
        private String[] permissions = new String[0];

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permissions(String... permissions) {
            // Keeps the varargs array itself rather than a copy.
            this.permissions = permissions;
            return this;
        }

        /**
         * Asks the system; the answer comes to the activity's onRequestPermissionsResult.
         */
        public void request() {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Tells callbacks the answer to a request made with with(..).request().
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied: permissions [A, B] with
            // results [GRANTED] grant A and deny B.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request answers with empty arrays: that grants nothing.
        if (denied.isEmpty() && grantResults.length > 0) {
            callbacks.onPermissionGranted(requestCode, granted);
        } else {
            callbacks.onPermissionDenied(requestCode, denied);
        }
    }
}
