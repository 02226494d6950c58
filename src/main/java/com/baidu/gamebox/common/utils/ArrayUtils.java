/*
 * Makes copies of arrays with one value appended, and joins string resources into one display
 * text.
 */
package com.baidu.gamebox.common.utils;

import android.content.Context;

import java.util.Arrays;

/**
 * Small array helpers.
 */
public class ArrayUtils {

    public static String[] add(String[] array, String value) {
        // Returns a new array one longer with value at the end; the input array is left unchanged.
        String[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    public static int[] add(int[] array, int value) {
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * @return the strings of the resource ids, joined by "、"
     */
    public static String parseString(Context context, int[] resIds) {
        StringBuilder sb = new StringBuilder();
        for (int resId : resIds) {
            // The separator goes before every item but the first, so two ids give "first、second"
            // and an empty id array gives an empty text.
            if (sb.length() > 0) {
                sb.append('、');
            }
            sb.append(context.getString(resId));
        }
        return sb.toString();
    }
}
