/*
 * The owning screen calls requestPermission, then forwards its onRequestPermissionsResult and
 * onResume calls here, because those two entry points drive the rest of the flow. A denied request
 * leads to showGuide. The guide's settings button sets mInSettings, so the next onResume rechecks
 * the permissions. The mFinished flag is shared by every path through finish, so later results and
 * resumes do nothing once an outcome has been delivered.
 */
package com.baidu.yunapp.wk.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.yunapp.wk.R;

/**
 * Asks a screen's runtime permissions: the system request first; when one is denied, a guide
 * (the message) offers the app's settings page, and on return from there the permissions are
 * checked again. The callback gets the outcome once.
 */
public class AndPermission {
    /**
     * Passed to ActivityCompat.requestPermissions. Results carrying any other code are ignored, so
     * the screen can forward every permission result here.
     */
    public static final int REQUEST_CODE = 0x5a;

    public interface CallBack {
        void onPermissionFinished(boolean isGranted);
    }

    private final Activity mActivity;
    private final String[] mPermissions;
    private final String mMessage;
    private final CallBack mCallBack;
    /**
     * Set only when the guide's settings button is pressed. It lets onResume tell the return from
     * settings apart from an ordinary resume, and onResume clears it.
     */
    private boolean mInSettings;
    /**
     * Set by finish. Once true, the callback never fires again, and onRequestPermissionsResult and
     * onResume return early.
     */
    private boolean mFinished;

    public AndPermission(Activity activity, String[] permissions, String message, CallBack callBack) {
        mActivity = activity;
        mPermissions = permissions;
        mMessage = message;
        mCallBack = callBack;
    }

    public void requestPermission() {
        if (isGranted()) {
            finish(true);
        } else {
            ActivityCompat.requestPermissions(mActivity, mPermissions, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mFinished) {
            return;
        }
        // The grantResults array is not read; the permissions are checked again. For example, if
        // one of three permissions is denied, isGranted is false and the guide is shown.
        if (isGranted()) {
            finish(true);
        } else {
            showGuide();
        }
    }

    public void onPause() {
    }

    public void onResume() {
        if (mInSettings && !mFinished) {
            mInSettings = false;
            finish(isGranted());
        }
    }

    /**
     * Every permission must be granted. An empty array counts as granted, so requestPermission
     * finishes at once with true.
     */
    private boolean isGranted() {
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showGuide() {
        // A finishing activity cannot show the dialog, so the outcome is reported as denied
        // instead.
        if (mActivity.isFinishing()) {
            finish(false);
            return;
        }
        GBCommonDialog dialog = new GBCommonDialog(mActivity);
        dialog.setTitle(R.string.gb_common_dlg_title);
        dialog.setMessage(mMessage);
        // Touching outside the dialog does nothing. The dialog ends only through its buttons or a
        // cancel, which reports false.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish(false);
            }
        });
        dialog.setOkBtn(R.string.permission_guide_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving for settings, so the onResume that follows the
                // return rechecks the grant.
                mInSettings = true;
                mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null)));
            }
        });
        dialog.setCancelBtn(R.string.common_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        dialog.show();
    }

    private void finish(boolean granted) {
        if (!mFinished) {
            mFinished = true;
            mCallBack.onPermissionFinished(granted);
        }
    }
}
