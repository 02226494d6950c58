/*
 * Runs privileged shell commands and calls hidden Android system services for an app that manages
 * other apps and the device. Plain shell work goes through runCommand and runCommandWithTimeout,
 * which hand the line to CommonParams.executeCommand and report success as exit code 0.
 * runCommandWithOutput instead starts its own su process so it can capture stdout and stderr.
 * Package, component, process, notification, power and device-admin operations each fetch a binder
 * via getService and wrap it with a compat asInterface call; when the binder is missing they
 * return false, null or do nothing. The mount helpers parse /proc/mounts to find the partition
 * holding a path before remounting it.
 */
package com.daldato.optimizer.utils;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseIntArray;

import lib.compat.hidden.ActivityManagerCompat;
import lib.compat.hidden.NotificationManagerCompat;
import lib.compat.hidden.PowerManagerCompat;
import lib.compat.hidden.ServiceManagerCompat;
import lib.mobile.base.core.CommonParams;
import lib.mobile.base.util.IoUtils;
import lib.mobile.base.util.OrientationRecorder;

import com.android.common.DevicePolicyManagerCompat;
import com.android.common.PackageCompat;
import com.daldato.optimizer.appinfo.AppManager;
import com.daldato.optimizer.commontools.LibLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utility class for root privilege
 */
public class RootUtils {

    /**
     * Timeout in milliseconds, since runCommandWithOutput adds it to
     * SystemClock.elapsedRealtime(); the one-argument run helpers use it.
     */
    public static final int DEFAULT_TIMEOUT = 25000;

    /**
     * Try to run command.
     *
     * @param command Shell command line string
     * @return True if the process exit code is 0, otherwise False
     */
    public static boolean runCommand(String command) {
        return runCommandWithTimeout(command, DEFAULT_TIMEOUT);
    }

    /**
     * Try to run command.
     *
     * @param command Shell command line string
     * @param timeout Command timeout
     * @return True if the process exit code is 0, otherwise False
     */
    public static boolean runCommand(String command, int timeout) {
        return runCommandWithTimeout(command, timeout);
    }

    /**
     * Remount the partition containing the given file to read-write
     *
     * @return True if success
     */
    public static boolean doMountRw(String file) {
        // A path with no matching mount point returns false without running any command.
        MountInfo mountInfo = findMountPoint(file);
        if (mountInfo != null) {
            // An options string that begins with rw means the partition is already writable, so
            // true is returned without a remount. Otherwise the device and mount point parsed from
            // /proc/mounts form the remount command.
            if (!mountInfo.state.startsWith("rw")) {
                String cmd = "mount -o remount,rw " + mountInfo.device + " " + mountInfo.mountPoint;
                return runCommand(cmd);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Remount the partition containing the given file to read-only
     */
    public static boolean doMountRo(String file) {
        MountInfo mountInfo = findMountPoint(file);
        if (mountInfo != null) {
            // Mirror of doMountRw: options already starting with ro return true without running
            // anything.
            if (!mountInfo.state.startsWith("ro")) {
                String cmd = "mount -o remount,ro " + mountInfo.device + " " + mountInfo.mountPoint;
                return runCommand(cmd);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Remount system partition to read-only
     */
    public static boolean doMountRo() {
        // Unlike the path-based overload, this skips the /proc/mounts lookup and always targets
        // /system, returning the command's success.
        String cmd = "mount -o remount,ro /system";
        return runCommand(cmd);
    }

    /*
     * /proc/mount like below: rootfs / rootfs rw 0 0 tmpfs /dev tmpfs rw,mode=755 0 0 devpts
     * /dev/pts devpts rw,mode=600 0 0 proc /proc proc rw 0 0 sysfs /sys sysfs rw 0 0 none
     * /acct none rw,mode=755 0 0 tmpfs /mnt/secure/asec tmpfs rw,mode=700,gid=1000 0 0 tmpfs
     * /mnt/asec tmpfs rw,mode=755,gid=1000 0 0 none /dev/cpuctl none rw 0 0
     * /dev/block/mtdblock0 /system yaffs2 rw,nodev 0 0 /dev/block/mtdblock1 /cache yaffs2
     * rw,nosuid,nodev 0 0 /dev/block/mtdblock2 /data yaffs2 rw,nosuid,nodev 0 0
     * /dev/block/mtdblock4 /datadata yaffs2 rw,nosuid,nodev 0 0 /dev/block/stl11 /mnt/shell/emulated
     * vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=9997,fmask=0007,
     * dmask=0007,allow_utime=0020,codepage=cp949,iocharset=utf8,errors=remount-ro 0 0
     */

    /**
     * Finds the mount point of the nearest parent directory of the given path, or null if none
     * is found below "/".
     */
    public static MountInfo findMountPoint(String file) {
        final String PATH_PROC_MOUNTS = "/proc/mounts";
        // All mounts are collected first so the upward walk below can test each ancestor against
        // every entry. When several entries share a mount point, the one listed first in
        // /proc/mounts wins.
        ArrayList<MountInfo> mountsList = new ArrayList<MountInfo>();
        String path = file;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(PATH_PROC_MOUNTS)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] reg = line.split("\\s+");

                // Keeps lines with at least five whitespace-separated fields. Field 2, the
                // filesystem type, is skipped, and field 3, the comma-separated options, becomes
                // state.
                if (reg.length > 4) {
                    MountInfo info = new MountInfo();
                    info.device = reg[0];
                    info.mountPoint = reg[1];
                    info.state = reg[3];
                    mountsList.add(info);
                }
            }

            while (true) {
                // The walk starts at the parent, so the given path itself is never compared. For
                // /system/app/Foo.apk it tests /system/app and then /system, but for /system it
                // goes straight to / and returns null. getCanonicalPath resolves symlinks at each
                // step. A relative path with no parent makes getParentFile return null, and the
                // catch turns that into a null result.
                File parentPath = new File(path).getParentFile();
                path = parentPath.getCanonicalPath();
                // Stops at the root without checking it, so a file that lives directly on the /
                // mount yields null.
                if (path.equals("/")) break;
                for (MountInfo info : mountsList) {
                    if (path.equals(info.mountPoint)) return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return null;
    }

    @TargetApi(14)
    public static boolean doEnableApplication(Context context, String packageName, boolean isEnable) {
        // Enabling writes the default state, which returns the app to what its manifest declares
        // rather than forcing it on. Disabling uses the user-disabled state from API 14 onward and
        // the plain disabled state before that. The flags passed on are 0.
        int newState;
        if (isEnable)
            newState = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        else
            newState = Build.VERSION.SDK_INT >= 14 ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        return setPackageEnabledState(context, packageName, newState, 0);
    }

    public static boolean doEnableComponent(String packageName, String comp, boolean isEnable) {
        ComponentName component = new ComponentName(packageName, comp);
        int newState;
        if (isEnable)
            newState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        else
            newState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // Components, unlike whole packages, are set to explicitly enabled or disabled, and this
        // call passes flags 1 rather than 0.
        return setComponentEnabledState(component, newState, 1);
    }

    public static boolean doCopyFile(String fromPath, String toPath, String permissions) {
        // create the target file first so its mode can be set before the content is copied
        String touch = " echo 123 | cat - > " + shellQuote(toPath);
        // Holds only the quoted target; the chmod word and the quoted mode are inserted when the
        // script is assembled below.
        String chmod = " " + shellQuote(toPath);
        String copy = " cat " + shellQuote(fromPath) + " > " + shellQuote(toPath);
        // The three steps are joined with newlines into one command string, so they run in order
        // under a single root invocation. The result is whether that invocation exited with code
        // 0.
        return runCommand(touch + "\n chmod " + shellQuote(permissions) + chmod + "\n" + copy);
    }

    public static boolean doRemoveFile(String path) {
        return runCommand("rm " + shellQuote(path));
    }

    /**
     * Wraps the value in single quotes so the shell takes it literally.
     */
    private static String shellQuote(String value) {
        // Each embedded quote is closed, escaped and reopened, so a'b becomes 'a'\''b'. A null
        // value becomes the literal text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public static boolean killProcessForUid(int uid, SparseIntArray uidArray) {
        // Any uid below 10000 returns false without running a command.
        if (uid < 10000) return false;
        StringBuilder stopCmd = new StringBuilder("kill -9");
        boolean needStop = false;

        // The array maps each key, used here as a process id, to a uid, and every pid whose uid
        // matches is appended. With {1234→10050, 1300→10050, 1400→10060} and uid 10050, the
        // command is kill -9 1234 1300. If nothing matches, the method returns false.
        for (int i = 0; i < uidArray.size(); i++) {
            int id = uidArray.valueAt(i);
            if (id == uid) {
                stopCmd.append(" " + uidArray.keyAt(i));
                needStop = true;
            }
        }
        if (needStop) {
            LibLogger.d("RootUtil", "stop " + uid + ": " + stopCmd.toString());
            return runCommand(stopCmd.toString());
        } else {
            return false;
        }
    }

    public static IBinder getService(String name) {
        IBinder service;
        // With system access the binder comes from CommonParams, otherwise from the hidden
        // ServiceManager wrapper. Either may yield null, which each getXService method below turns
        // into a null result.
        if (CommonParams.hasSystemAccess()) {
            service = CommonParams.getSystemService(name);
        } else {
            service = ServiceManagerCompat.getService(name);
        }
        return service;
    }

    public static Object getPackageService() {
        // The package service's name: Context.PACKAGE_SERVICE is hidden from apps.
        IBinder service = getService("package");
        return service == null ? null : PackageCompat.asInterface(service);
    }

    public static Object getActivityService() {
        IBinder service = getService(Context.ACTIVITY_SERVICE);
        return service == null ? null : ActivityManagerCompat.asInterface(service);
    }

    public static Object getNotificationService() {
        IBinder service = getService(Context.NOTIFICATION_SERVICE);
        return service == null ? null : NotificationManagerCompat.asInterface(service);
    }

    public static Object getPowerService() {
        IBinder service = getService(Context.POWER_SERVICE);
        return service == null ? null : PowerManagerCompat.asInterface(service);
    }

    public static Object getDevicePolicyService() {
        IBinder service = getService(Context.DEVICE_POLICY_SERVICE);
        return service == null ? null : DevicePolicyManagerCompat.asInterface(service);
    }

    public static boolean setPackageEnabledState(Context context, String packageName, int newState,
            int flags) {
        Object pms = getPackageService();
        // Returns false only when no package service binder is available. Once the call is issued
        // it reports true without reading the new state back.
        if (pms == null) return false;
        PackageCompat.setApplicationEnabledSetting(context, pms, packageName, newState, flags);
        return true;
    }

    public static boolean setComponentEnabledState(ComponentName component, int newState,
            int flags) {
        Object pms = getPackageService();
        if (pms == null) return false;
        PackageCompat.setComponentEnabledSetting(pms, component, newState, flags);
        return true;
    }

    public static boolean forceStopPackage(String packageName) {
        Object ams = getActivityService();
        if (ams == null) return false;

        return ActivityManagerCompat.forceStopPackage(ams, packageName);
    }

    public static void setNotificationsEnabled(Context context, String packageName,
            boolean enabled) {
        Object ns = getNotificationService();
        if (ns == null) return;

        // The uid passed with the package name is looked up through AppManager's shared instance.
        NotificationManagerCompat.setNotificationsEnabled(ns, packageName,
                AppManager.getInstance().getUid(packageName), enabled);
    }

    public static boolean areNotificationsEnabled(Context context, String packageName) {
        Object ns = getNotificationService();
        if (ns == null) return false;

        return NotificationManagerCompat.isNotificationsEnabled(ns, packageName,
                AppManager.getInstance().getUid(packageName));
    }

    /**
     * Runs the command as root and returns true if its exit code is 0.
     */
    public static boolean runCommandWithTimeout(String command, long timeout) {
        // The leading 0 and the timeout go straight to CommonParams, so how the command is run and
        // timed out is decided there.
        return CommonParams.executeCommand(0, command, timeout) == 0;
    }

    public static String[] runCommandForResult(String command) {
        return runCommandWithOutput(command, DEFAULT_TIMEOUT);

    }

    public static String[] runCommandWithOutput(String command, int timeout) {
        Process process = null;
        String[] result = null;
        try {
            // Starts an su process with the inherited environment and feeds it a script on stdin,
            // instead of going through CommonParams as runCommand does.
            process = RootUtils.createProcess("su", null);
            PrintWriter os = new PrintWriter(process.getOutputStream());
            // Puts the vendor and system library directories ahead of any inherited
            // LD_LIBRARY_PATH for the command.
            os.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib:$LD_LIBRARY_PATH");
            os.println(command);
            // Printing $? right after the command places the command's own exit status at the end
            // of stdout. This keeps it separate from the process exit code stored in result[0].
            os.println("echo $?");
            os.println("exit");
            os.flush();
            os.close();

            if (timeout > 0) {
                // With a positive timeout the process is polled every 300 ms. The default 25000 ms
                // allows about 83 polls before the method logs a warning and returns null, and the
                // finally block then destroys the process. A timeout of 0 or less waits with no
                // limit.
                long endTime = SystemClock.elapsedRealtime() + timeout;
                while (true) {
                    OrientationRecorder.sleep(300);
                    if (!OrientationRecorder.isProcessRunning(process)) {
                        break;
                    }

                    long curTime = SystemClock.elapsedRealtime();
                    if (curTime > endTime) {
                        LibLogger.w("RootUtil", "Timeout to execute: " + command);
                        return null;
                    }
                }
            } else {
                process.waitFor();
            }

            // Stdout and stderr are read only once the process is no longer running.
            final String stdout = IoUtils.readStream(process.getInputStream());

            final String stderr = IoUtils.readStream(process.getErrorStream());

            LibLogger.d("RootUtil", "Exit code: " + process.exitValue());
            LibLogger.d("RootUtil", "stderr: " + stderr);
            LibLogger.d("RootUtil", "stdout: " + stdout);

            // Result layout: index 0 holds the process exit code as text, 1 holds stderr and 2
            // holds stdout. Null is returned instead on timeout, IOException or interruption.
            result = new String[3];
            result[0] = String.valueOf(process.exitValue());
            result[1] = stderr;
            result[2] = stdout;

        } catch (IOException e) {
            LibLogger.w("RootUtil", "Unexpected exception", e);
        } catch (InterruptedException e) {
            LibLogger.w("RootUtil", "Unexpected exception", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Create a new process running the given command.
     * <p/>
     * Note: If envpStr is null, the new process will inherit the environment of the current
     * process. Otherwise the given variables are passed in addition to the environment of the
     * current process.
     *
     * @param command Shell command line string
     * @param envpStr String array of env variable Use "var=value" pattern to specify environment
     *                variable.
     * @return The new process
     */
    public static Process createProcess(String command, String[] envpStr) throws IOException {
        // Without extra variables the command runs with the inherited environment. Otherwise the
        // current environment is copied as key=value strings and the extras are appended after it,
        // so 30 inherited variables plus 2 extras give a 32-entry array.
        if (envpStr == null) {
            return Runtime.getRuntime().exec(command);
        } else {
            Map<String, String> envs = System.getenv();
            String[] envpSysStr = new String[envs.size() + envpStr.length];

            int j = 0;
            for (Map.Entry<String, String> entry : envs.entrySet()) {
                envpSysStr[j++] = entry.getKey() + "=" + entry.getValue();
            }

            for (String anEnvpStr : envpStr) {
                envpSysStr[j++] = anEnvpStr;
            }

            return Runtime.getRuntime().exec(command, envpSysStr);
        }
    }

    public static boolean backupSysAppFile(Context context, String fromPath, String toPath,
            String permissions) {
        try {
            FileInputStream in = new FileInputStream(new File(fromPath));
            // The temporary copy is named after the source's last path segment, so
            // /system/app/Foo.apk lands as Foo.apk in the app's cache directory.
            String tmpFilePath = context.getApplicationContext().getCacheDir() + File.separator +
                    new File(fromPath).getName();
            File tmpFile = new File(tmpFilePath);
            IoUtils.copyStreamToFile(in, tmpFile);
            // The source was read with the app's own permissions. The root shell in doCopyFile now
            // copies it to the destination and applies the mode, then the cache copy is deleted
            // and the root copy's result is returned.
            boolean result = doCopyFile(tmpFilePath, toPath, permissions);
            IoUtils.deleteQuietly(tmpFile);
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void reboot(String reason) {
        Object pms = getPowerService();
        if (pms == null) return;

        PowerManagerCompat.reboot(pms, reason);
    }

    /**
     * Check if the device has root permission.
     */
    public static boolean hasRootPermission() {
        return CommonParams.hasRootAccess();
    }

    /**
     * Check if the device has system permission.
     */
    public static boolean hasSystemPermission() {
        return CommonParams.hasSystemAccess();
    }

    /**
     * Returns the first line printed by "su -v", or null if it could not be read.
     */
    public static String getSuVerison() {
        Process process = null;
        BufferedReader reader = null;
        String version = null;
        try {
            // Runs su -v directly rather than through a root shell. readLine returns null when
            // nothing is printed, so that case also yields null.
            process = Runtime.getRuntime().exec("su -v");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            version = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return version;
    }

    public static boolean removeActiveDeviceAdmin(Context context, String packageName) {
        Object dpms = getDevicePolicyService();
        // The hidden policy service is fetched before the admin list, so a missing binder returns
        // false without further work.
        if (dpms == null) return false;

        // find the given package among the active device admins
        List<ComponentName> activeAdmins = ((DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins();
        // A null or empty admin list counts as success because there is nothing to remove. A
        // non-empty list without this package returns false below.
        if (activeAdmins == null || activeAdmins.isEmpty()) return true;

        ComponentName activeAdmin = null;
        // Only the first admin component of the package is picked; any others from the same
        // package stay active.
        for (ComponentName admin : activeAdmins) {
            if (admin.getPackageName().equals(packageName)) {
                activeAdmin = admin;
                break;
            }
        }
        if (activeAdmin == null) return false;

        // remove active device admins
        boolean res = DevicePolicyManagerCompat.removeActiveAdmin(dpms, activeAdmin);
        LibLogger.d("RootUtil", "remove active admin: " + packageName + ", result: " + res);

        return res;
    }

    /**
     * One parsed /proc/mounts entry. Its state field holds the whole options field, such as
     * rw,nosuid,nodev, which the remount helpers test by prefix. toString leaves out the device.
     */
    public static class MountInfo {
        public String device;    // device path
        public String mountPoint;    // mountPoint path
        public String state;    // mount options, starting with "rw" or "ro"

        @Override
        public String toString() {
            return "MountInfo [mountPoint=" + mountPoint + ", state=" + state + "]";
        }

    }
}
