/*
 * Toasts are made with the application context, so showing one needs no live activity.
 */
package com.brivitor.sdk.libcommon.uiutil.widget;

import android.widget.Toast;

import com.brivitor.sdk.basic.SingletonHolder;

/**
 * The SDK's toasts; a gravity of 0 keeps the toast's own place.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(String message) {
        show(message, 0);
    }

    public static void show(String message, int gravity) {
        // Before SingletonHolder.APPLICATION is set, or for a null message, nothing is shown.
        if (SingletonHolder.APPLICATION == null || message == null) {
            return;
        }
        Toast toast = Toast.makeText(SingletonHolder.APPLICATION, message, Toast.LENGTH_SHORT);
        if (gravity != 0) {
            // Both offsets are 0, so the toast sits right at the gravity's edge.
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
