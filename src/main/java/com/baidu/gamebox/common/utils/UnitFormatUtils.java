package com.baidu.gamebox.common.utils;

import android.content.Context;

import com.baidu.gamebox.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times, durations and counts for display.
 */
public class UnitFormatUtils {

    /**
     * A remaining time as a clock: "mm:ss", or "h:mm:ss" from one hour on. 65 000 ms gives "01:05".
     */
    public static String formatMilliseconds(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A played time given in seconds, in words: "1小时5分钟", "5分钟", or "40秒" under a minute.
     */
    public static String formatDate(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return context.getString(R.string.gb_format_duration_hour_minute, hours, minutes);
        } else if (minutes > 0) {
            return context.getString(R.string.gb_format_duration_minute, minutes);
        }
        return context.getString(R.string.gb_format_duration_second, seconds);
    }

    /**
     * A point in time (ms since the epoch) as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String getSimpleDateFormatString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * A count of people: as it is below 10 000, in units of 10 000 with one decimal from there on
     * (12 345 gives "1.2万").
     */
    public static String formatPersonNumber(Context context, long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        String tenThousands = String.format(Locale.US, "%.1f", count / 10000.0);
        return context.getString(R.string.gb_format_ten_thousand, tenThousands);
    }
}
