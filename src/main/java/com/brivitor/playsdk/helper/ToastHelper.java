/*
 * Shows the text briefly; the caller supplies the context and the calling thread.
 */
package com.brivitor.playsdk.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the SDK.
 */
public class ToastHelper {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
