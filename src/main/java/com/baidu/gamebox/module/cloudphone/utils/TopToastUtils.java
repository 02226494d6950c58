/*
 * Shows a text in the top bar over play and hides it again after a delay. Every public method
 * formats its message, with the time left rounded up to whole minutes, and hands it to show. show
 * keeps at most one pending hide per bar by storing it in the view's tag.
 */
package com.baidu.gamebox.module.cloudphone.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamebox.R;

/**
 * The bar at the top of play that tells about play time (member, experience, free time). It
 * hides itself after SHOW_TIME_MS, or after the duration given.
 */
public class TopToastUtils {
    public static final long SHOW_TIME_MS = 5000;

    public static void dismissTopToast(View topToast) {
        if (topToast != null) {
            topToast.setVisibility(View.GONE);
        }
    }

    public static void showExperienceToast(Context context, View topToast, long timeLeft) {
        show(topToast, context.getString(R.string.gb_experience_time_left, minutes(timeLeft)), SHOW_TIME_MS);
    }

    public static void showMemberToast(View topToast) {
        show(topToast, topToast.getContext().getString(R.string.gb_member_playing), SHOW_TIME_MS);
    }

    public static void showMemberWaring(Context context, View topToast, long timeLeft) {
        show(topToast, context.getString(R.string.gb_member_time_left, minutes(timeLeft)), SHOW_TIME_MS);
    }

    public static void showExperienceWaring(Context context, View topToast, int timeLeft) {
        show(topToast, context.getString(R.string.gb_experience_time_left, minutes(timeLeft)), SHOW_TIME_MS);
    }

    /**
     * The host's reminder of the time left; a VIP is told so.
     *
     * @param duration ms to show it
     */
    public static void showToast(Activity activity, View topToast, int duration, long timeLeft, boolean isVip) {
        String text = activity.getString(isVip ? R.string.gb_member_time_left : R.string.gb_free_time_left,
                minutes(timeLeft));
        show(topToast, text, duration);
    }

    /**
     * Rounds seconds up to whole minutes, so 61 gives 2 and 60 gives 1. Any positive time left
     * shows at least 1, and only 0 gives 0.
     */
    private static long minutes(long seconds) {
        return (seconds + 59) / 60;
    }

    private static void show(final View topToast, CharSequence text, long duration) {
        if (topToast == null) {
            return;
        }
        TextView textView = topToast.findViewById(R.id.top_toast_text);
        textView.setText(text);
        topToast.setVisibility(View.VISIBLE);
        // A hide posted by an earlier call is cancelled, so a new text gets its full duration. For
        // example, shown at 0 ms and again at 3000 ms with 5000 ms each, the bar hides at 8000 ms,
        // not at 5000.
        Object pending = topToast.getTag(R.id.top_toast);
        if (pending instanceof Runnable) {
            topToast.removeCallbacks((Runnable) pending);
        }
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                topToast.setVisibility(View.GONE);
            }
        };
        topToast.setTag(R.id.top_toast, hide);
        topToast.postDelayed(hide, duration);
    }
}
