package lib.mobile.base.core;

import android.os.IBinder;
import android.os.Process;

import lib.compat.hidden.ServiceManagerCompat;
import lib.mobile.base.util.OrientationRecorder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The privileges of the app's process: root through an su binary of the device, or the system
 * uid; and commands run with them.
 */
public final class CommonParams {

    /** Where Android devices keep an su binary. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    private CommonParams() {
    }

    /**
     * Whether the device has an su binary that can be run.
     */
    public static boolean hasRootAccess() {
        return suPath() != null;
    }

    /**
     * Whether the app runs as the system user.
     */
    public static boolean hasSystemAccess() {
        return Process.myUid() == Process.SYSTEM_UID;
    }

    /**
     * The binder of a system service; null without system access.
     */
    public static IBinder getSystemService(String name) {
        return hasSystemAccess() ? ServiceManagerCompat.getService(name) : null;
    }

    /**
     * Runs command in a shell, as root for uid 0 (through su) or else as the app, and returns its
     * exit code; -1 when it can't be run (no root for uid 0), fails to start or runs past timeout
     * ms.
     */
    public static int executeCommand(int uid, String command, long timeout) {
        String shell = uid == 0 ? suPath() : "sh";
        if (shell == null) {
            return -1;
        }
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec(shell);
            PrintWriter in = new PrintWriter(process.getOutputStream());
            in.println(command);
            in.println("exit");
            in.close();
            long end = System.currentTimeMillis() + timeout;
            while (OrientationRecorder.isProcessRunning(process)) {
                if (System.currentTimeMillis() > end) {
                    return -1;
                }
                OrientationRecorder.sleep(50);
            }
            return process.exitValue();
        } catch (IOException e) {
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static String suPath() {
        for (String path : SU_PATHS) {
            if (new File(path).canExecute()) {
                return path;
            }
        }
        return null;
    }
}
