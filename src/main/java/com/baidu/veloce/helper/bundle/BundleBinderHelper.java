package com.baidu.veloce.helper.bundle;

import android.os.Bundle;
import android.os.IBinder;

/** Puts a binder into a Bundle that crosses processes (a provider's call result). */
public class BundleBinderHelper {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
