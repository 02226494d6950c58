package com.baidu.yunapp.wk.module.floating.perm;

import android.content.Context;
import android.content.Intent;

/**
 * The overlay permission on 360 (Qiku) ROMs: before Android 6.0 it is granted in the system page
 * of the app.
 */
public class QikuPerm extends CommonPerm {

    @Override
    protected Intent getLegacyPermIntent(Context context) {
        return appDetailsIntent(context);
    }
}
