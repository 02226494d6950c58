package com.baidu.yunapp.wk.module.floating.perm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on Funtouch OS (vivo): before Android 6.0 it is granted in the i
 * Manager's floating window page.
 */
public class VivoPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
        intent.putExtra("packagename", context.getPackageName());
        return intent;
    }
}
