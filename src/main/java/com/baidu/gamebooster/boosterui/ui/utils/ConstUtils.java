/*
 * String constants: a channel package name, the Play Store package, and a preference file name and
 * key.
 */
package com.baidu.gamebooster.boosterui.ui.utils;

public class ConstUtils {

    /**
     * 渠道包名
     */
    public static final String GOOGLE_ASSIST = "io.kkzs";

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static final String GOOGLE_SHARED_PREFERENCE = "googleinstall";
    public static final String GOOGLE_SHARED_KEY = "promote";
}
