package com.baidu.yunapp.wk.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import core.common.utils.app.AppContextProvider;

import java.util.List;

/**
 * The app's processes.
 */
public final class WKProcessHelper {

    private WKProcessHelper() {
    }

    /**
     * Whether this is the app's main process (named as the package), not one of its ":" processes.
     */
    public static boolean isWukongProcess() {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : currentProcessName();
        return name == null || name.equals(AppContextProvider.getAppContext().getPackageName());
    }

    private static String currentProcessName() {
        ActivityManager am = (ActivityManager) AppContextProvider.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am != null ? am.getRunningAppProcesses() : null;
        if (infos != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
