package com.baidu.gamebox.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts.
 */
public class DateTimeUtils {

    /**
     * @return the time as "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDefault(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
