package com.baidu.yunapp.wk.module.floating.perm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on EMUI (Huawei): before Android 6.0 it is granted in the system
 * manager's floating window list.
 */
public class HuaweiPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        return intent;
    }
}
