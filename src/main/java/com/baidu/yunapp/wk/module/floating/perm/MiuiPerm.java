package com.baidu.yunapp.wk.module.floating.perm;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on MIUI: before Android 6.0 it is granted in the security center's
 * permission editor.
 */
public class MiuiPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        return intent;
    }
}
