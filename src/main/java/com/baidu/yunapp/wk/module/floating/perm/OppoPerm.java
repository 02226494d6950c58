package com.baidu.yunapp.wk.module.floating.perm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on ColorOS (OPPO): before Android 6.0 it is granted in the security
 * center's floating window list.
 */
public class OppoPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return intent;
    }
}
