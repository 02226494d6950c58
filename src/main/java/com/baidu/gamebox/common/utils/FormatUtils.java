package com.baidu.gamebox.common.utils;

import android.content.Context;

import com.baidu.yunapp.R;

import java.util.Locale;

/**
 * Texts of sizes and counts.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * "35.2M" (or "35.2MB" with unitB), "820K", "1.02G".
     */
    public static String formatSize(long bytes, boolean unitB) {
        String[] units = {"B", "K", "M", "G"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String suffix = units[unit] + (unitB && unit > 0 ? "B" : "");
        return unit == 0 ? bytes + suffix : String.format(Locale.US, "%.1f%s", value, suffix);
    }

    /**
     * The count as is, or in ten-thousands ("1.2万") from 10000 on.
     */
    public static String formatCount(Context context, long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return context.getString(R.string.common_count_ten_thousand, String.format(Locale.US, "%.1f", count / 10000f));
    }
}
