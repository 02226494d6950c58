package com.baidu.yunapp.wk.module.floating.perm;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on Flyme (Meizu): before Android 6.0 it is granted in the security app's
 * page of the app.
 */
public class MeizuPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        return intent;
    }
}
