/*
 * Turns a byte count into short text, dividing by 1024 per unit and showing fewer decimals as the
 * number grows.
 */
package com.daldato.optimizer.utils;

import java.util.Locale;

/**
 * Texts of sizes.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * "512 B", "1.5 KB", "12.3 MB", "1.02 GB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // For example, 1536 bytes divides once to 1.5, which is under 10, so the result is "1.50
        // KB".
        return String.format(Locale.US, value >= 100 ? "%.0f %s" : value >= 10 ? "%.1f %s" : "%.2f %s",
                value, units[unit]);
    }
}
