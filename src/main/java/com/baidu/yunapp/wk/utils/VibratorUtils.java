package com.baidu.yunapp.wk.utils;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short vibrations that tell the player something happened.
 */
public final class VibratorUtils {

    private VibratorUtils() {
    }

    /**
     * Vibrates once for the given milliseconds, where the phone has a vibrator.
     */
    public static void vibrateOnce(Context context, long millis) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
