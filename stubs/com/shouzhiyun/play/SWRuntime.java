// Stand-in for the cloud-phone player SDK's runtime (com.shouzhiyun.play, a device-level player that
// is not served): init keeps the application and loads no native player.
package com.shouzhiyun.play;

import android.app.Application;

public final class SWRuntime {

    private static final SWRuntime sInstance = new SWRuntime();

    private Application mApplication;

    private SWRuntime() {
    }

    public static SWRuntime getInstance() {
        return sInstance;
    }

    public void init(Application application, String[] permissions, int logLevel, boolean debug, String cacheDir) {
        mApplication = application;
    }
}
