package com.baidu.yunapp.wk.module.floating.perm;

import android.app.Activity;
import android.content.Context;

/**
 * Checks and asks for the permission to show windows over other apps, the way one kind of ROM
 * handles it.
 */
public interface IFloatingPerm {

    /**
     * @return true if the app may show floating windows
     */
    boolean checkPermission(Context context);

    /**
     * Opens the page where the user grants the permission.
     *
     * @return true if the page was opened
     */
    boolean requestPermission(Activity activity);
}
