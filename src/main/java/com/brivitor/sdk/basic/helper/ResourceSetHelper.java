/*
 * Each setter looks up a resource id by name and type in the app's own package through
 * getIdentifier, and applies it only when one is found.
 */
package com.brivitor.sdk.basic.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Sets a view's art or colour from a resource named at run time; an unknown name leaves the view
 * as it is.
 */
public final class ResourceSetHelper {

    private ResourceSetHelper() {
    }

    private static int id(Context context, String name, String type) {
        // Returns 0 for an unknown name, e.g. "bg_main" resolves only if R.drawable.bg_main exists
        // in this app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void setViewBg(View view, String name) {
        int id = id(view.getContext(), name, "drawable");
        if (id != 0) {
            view.setBackgroundResource(id);
        }
    }

    public static void setImageDrawable(ImageView view, String name) {
        int id = id(view.getContext(), name, "drawable");
        if (id != 0) {
            view.setImageResource(id);
        }
    }

    public static void setTextColor(TextView view, String name) {
        int id = id(view.getContext(), name, "color");
        if (id != 0) {
            // ContextCompat.getColor turns the colour id into its ARGB value before it is applied.
            view.setTextColor(ContextCompat.getColor(view.getContext(), id));
        }
    }
}
