package com.baidu.gamebooster.boosterengine.booster.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The installer's question when the system refused the install session: open the developer
 * options, or give up.
 */
public final class AlertDialogPicker {

    private AlertDialogPicker() {
    }

    public static void show(Activity activity, DialogInterface.OnClickListener ok,
                            DialogInterface.OnClickListener cancel, DialogInterface.OnDismissListener dismiss) {
        new AlertDialog.Builder(activity)
                .setMessage("安装失败，请打开开发者选项检查安装设置后重试")
                .setPositiveButton("去设置", ok)
                .setNegativeButton("取消", cancel)
                .setOnDismissListener(dismiss)
                .show();
    }
}
