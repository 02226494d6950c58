package com.baidu.searchbox.veloce.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.searchbox.veloce.common.runtime.VeloceRuntime;
import com.baidu.veloce.process.ProcessTable;

import java.util.List;

/**
 * The processes of the host: which one this is and which stub processes run.
 */
public class ProcessUtils {

    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess() {
        return isMainProcess(VeloceRuntime.getHostContext());
    }

    public static boolean isMainProcess(Context context) {
        return context != null && TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    /** A veloce process is one of the host's stub processes, "<host>:<name>". */
    public static boolean isVeloceProcess() {
        Context context = VeloceRuntime.getHostContext();
        return context != null && isStubProcess(getProcessName(context));
    }

    public static boolean isStubProcess(String processName) {
        String host = VeloceRuntime.getHostPkg();
        return host != null && processName != null && processName.startsWith(host + ":");
    }

    /**
     * Whether the process is one of the stub processes that ProcessTable finds among the host's
     * stub components (other processes of the host, such as a download or VPN one, are not).
     */
    public static boolean isStubProcess(Context context, String processName) {
        if (!isStubProcess(processName)) {
            return false;
        }
        ProcessTable table = new ProcessTable();
        try {
            table.load(context);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return table.processes.containsKey(processName);
    }

    /**
     * @return the running process of that name, or null when it does not run
     */
    public static ActivityManager.RunningAppProcessInfo getRunningProcessInfo(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (TextUtils.equals(info.processName, processName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static ActivityManager.RunningAppProcessInfo findProcessInfo(Context context, String processName) {
        return getRunningProcessInfo(context, processName);
    }
}
