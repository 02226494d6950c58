package com.baidu.gamebox.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.common.utils.app.AppContextProvider;

import java.lang.reflect.Field;

/**
 * Toasts. Each method shows its toast and returns it, so a caller can cancel it later; calling
 * show() again on the result only restarts the same toast. toast() may be called from any thread:
 * off the main thread it shows the toast there and returns null.
 */
public class ToastUtils {

    public static Toast toast(Context context, CharSequence text, int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppContextProvider.post(() -> toast(context, text, duration));
            return null;
        }
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static Toast toast(Context context, int resId, int duration) {
        return toast(context, context.getText(resId), duration);
    }

    /**
     * A toast whose message is followed by a clickable text; a click on that text calls listener.
     */
    public static Toast toastClickable(Context context, int msgResId, int clickResId,
                                       View.OnClickListener listener, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        TextView msgView = new TextView(context);
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgView.setText(msgResId);
        layout.addView(msgView);

        TextView clickView = new TextView(context);
        clickView.setTextColor(0xFF4DA3FF);
        clickView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        clickView.setPadding(padV, 0, 0, 0);
        clickView.setText(clickResId);
        clickView.setOnClickListener(listener);
        layout.addView(clickView);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        setTouchable(toast);
        toast.show();
        return toast;
    }

    /**
     * A toast window does not take touches by default; its window params live in the toast's
     * hidden TN object. Where they can't be reached, the toast shows without taking clicks.
     */
    private static void setTouchable(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(tn);
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } catch (Exception e) {
            LogHelper.w("ToastUtils", "toast stays not touchable", e);
        }
    }
}
