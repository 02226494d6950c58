package com.brivitor.sdk.basic.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * Asks for the permissions that the H5 pages' resources and photos need, and tells the listener
 * whether each is granted. Made with its activity, before the activity is created.
 */
public class ResFileHelper {

    public interface ResFileListener {
        void permissionGranted(String permission);

        void permissionRefuse(String permission);
    }

    private final Activity mActivity;
    private ResFileListener mListener;
    private String mAsked;
    private final ActivityResultLauncher<String> mLauncher;

    public ResFileHelper(Activity activity, ResFileListener listener) {
        mActivity = activity;
        mListener = listener;
        mLauncher = ((ComponentActivity) activity).registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onResult);
    }

    public void checkCameraPermission() {
        check(Manifest.permission.CAMERA);
    }

    /**
     * The resources live in the app's own folders: from Android 10 on these need no storage
     * permission.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            onResult(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            check(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public void onDestroy() {
        mListener = null;
    }

    private void check(String permission) {
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            onResult(true, permission);
        } else {
            mAsked = permission;
            mLauncher.launch(permission);
        }
    }

    private void onResult(Boolean granted) {
        onResult(granted, mAsked);
    }

    private void onResult(boolean granted, String permission) {
        if (mListener == null || permission == null) {
            return;
        }
        if (granted) {
            mListener.permissionGranted(permission);
        } else {
            mListener.permissionRefuse(permission);
        }
    }
}
