/*
 * Intercepts calls made through the system activity manager binder and edits their arguments or
 * results, so that components of plugin packages (as AppManagerClient reports them) run inside the
 * host app's stub activities, services and content providers. registerHooks maps each activity
 * manager method name to a MethodHook subclass. A hook edits the argument array in beforeInvoke2,
 * adjusts the result in afterInvoke2, or sets a result itself and returns true. Two patterns
 * recur: a plugin package name is swapped for the host package name, and a plugin Intent is
 * wrapped in a proxy Intent that names a stub component and carries the original under the
 * OldIntent extra. Some hooks keep per-call state in fields between beforeInvoke2 and
 * afterInvoke2, so those two methods must run as a pair for the same call on the same hook
 * instance.
 */
package com.baidu.veloce.hook.handler;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.veloce.common.VeloceCommonConfig;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.IntentInterceptor;
import com.baidu.veloce.VeloceAppManagerService;
import com.baidu.veloce.VeloceCore;
import com.baidu.veloce.process.ProcessConfig;
import com.baidu.veloce.process.compat.Dex2oatSupport;
import com.baidu.veloce.client.VeloceAppClientImpl;
import com.baidu.veloce.core.PluginContextFactory;
import com.baidu.veloce.core.VeloceContentProvider;
import com.baidu.veloce.hook.base.HookRegistry;
import com.baidu.veloce.hook.base.MethodHook;
import com.baidu.veloce.hook.proxy.providers.ProviderProxyFactory;
import com.baidu.veloce.ipc.VeloceIpcMainProvider;
import com.baidu.veloce.pm.AppManagerClient;
import com.baidu.veloce.stub.ContentProviderStub;
import com.baidu.veloce.stub.NoOpBinder;
import com.baidu.veloce.stub.ServiceDelegate;
import com.baidu.veloce.stub.ShortcutProxyActivity;
import com.baidu.veloce.util.CompatUtils;
import com.baidu.veloce.util.PermissionUtil;
import com.baidu.veloce.util.ThreadManager;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import reflect.system.android.app.IActivityManager;
import reflect.system.android.content.ContentProviderHolderOreo;

public class ActivityManagerHookHandler extends HookRegistry {

    /**
     * Log tag shared by the static helpers and, through logTag(), by every nested hook.
     */
    public static final String TAG;
    /**
     * Window styleable attributes read from com.android.internal.R.
     */
    public static int[] windowStyleable = null;
    /**
     * Index into windowStyleable for the translucent attribute. It stays 0 if the reflective read
     * in the static block fails.
     */
    public static int windowIsTranslucent = 0;
    /**
     * Index into windowStyleable for the floating attribute. It stays 0 when the read fails.
     */
    public static int windowIsFloating = 0;
    /**
     * Index into windowStyleable for the show-wallpaper attribute. It stays 0 when the read fails.
     */
    public static int windowShowWallpaper = 0;

    static {
        TAG = "ActivityManagerHookHandler";
        // The Window styleable array and its attribute indexes live in the internal
        // com.android.internal.R class, so they are read by reflection. Any failure is only
        // logged: windowStyleable stays null and the indexes stay 0, and useDialogStyle2 passes
        // those values on to ProcessConfig as they are.
        try {
            Class styleableClass = Class.forName("com.android.internal.R$styleable");
            windowStyleable = (int[]) ReflectUtils.readStaticField(styleableClass, "Window");
            windowIsTranslucent = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowIsTranslucent");
            windowIsFloating = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowIsFloating");
            windowShowWallpaper = (Integer) ReflectUtils.readStaticField(styleableClass, "Window_windowShowWallpaper");
        } catch (Exception e) {
            VeloceLog.debug(TAG, e);
        }
    }

    public ActivityManagerHookHandler(Context context){
        super(context);
    }

    @Override
    public void registerHooks() {
        methodHooks.put("startActivity", new StartActivityHook(context));
        methodHooks.put("startActivityAsUser", new StartActivityHook(context));
        methodHooks.put("startActivityAsCaller", new StartActivityHook(context));
        methodHooks.put("startActivityAndWait", new StartActivityHook(context));
        methodHooks.put("startActivityWithConfig", new StartActivityHook(context));
        methodHooks.put("startActivityIntentSender", new StartActivityHook(context));
        methodHooks.put("startVoiceActivity", new StartVoiceActivityHook(context));
        methodHooks.put("startNextMatchingActivity", new StartNextMatchingActivityHook(context));
        methodHooks.put("startActivityFromRecents", new IntentMethodHook(context));
        methodHooks.put("finishActivity", new IntentMethodHook(context));
        methodHooks.put("registerReceiver", new RegisterReceiverHook(context));
        methodHooks.put("broadcastIntent", new BroadcastIntentHook(context));
        methodHooks.put("unbroadcastIntent", new IntentMethodHook(context));
        methodHooks.put("getCallingPackage", new IntentMethodHook(context));
        methodHooks.put("getCallingActivity", new IntentMethodHook(context));

        methodHooks.put("getAppTasks", new IntentMethodHook(context));
        methodHooks.put("addAppTask", new IntentMethodHook(context));
        methodHooks.put("getTasks", new IntentMethodHook(context));

        methodHooks.put("getProcessesInErrorState", new IntentMethodHook(context));

        methodHooks.put("getContentProvider", new GetContentProviderHook(context));

        methodHooks.put("getContentProviderExternal", new IntentMethodHook(context));
        methodHooks.put("removeContentProviderExternal", new IntentMethodHook(context));

        methodHooks.put("publishContentProviders", new IntentMethodHook(context));

        methodHooks.put("checkUriPermission", new CheckUriPermissionHook(context));
        methodHooks.put("checkContentProviderAccess", new CheckContentProviderAccessHook(context));
        methodHooks.put("checkContentProviderPermissionLocked", new CheckContentProviderPermissionLockedHook(context));


        methodHooks.put("getRunningServiceControlPanel", new IntentMethodHook(context));
        methodHooks.put("startService", new StartServiceHook(context));
        methodHooks.put("stopService", new StopServiceHook(context));
        methodHooks.put("stopServiceToken", new StopServiceTokenHook(context));
        methodHooks.put("setServiceForeground", new SetServiceForegroundHook(context));
        // Exactly one bind method name is registered, chosen by SDK level. SDK 34 and above hook
        // bindServiceInstance, 29 to 33 hook bindIsolatedService, and lower levels hook
        // bindService. On SDK 30, for example, only bindIsolatedService is mapped to BindService.
        if (Build.VERSION.SDK_INT >= 34) {
            methodHooks.put("bindServiceInstance", new BindService(context));
        } else if (Build.VERSION.SDK_INT >= 29) {
            methodHooks.put("bindIsolatedService", new BindService(context));
        } else {
            methodHooks.put("bindService", new BindService(context));
        }
        methodHooks.put("unbindService", new UnbindServiceHook(context));
        methodHooks.put("publishService", new PublishServiceHook(context));
        methodHooks.put("unbindFinished", new UnbindFinishedHook(context));
        methodHooks.put("peekService", new PeekServiceHook(context));

        methodHooks.put("bindBackupAgent", new BindBackupAgentHook(context));
        methodHooks.put("backupAgentCreated", new BackupAgentCreatedHook(context));
        methodHooks.put("unbindBackupAgent", new UnbindBackupAgentHook(context));

        methodHooks.put("killApplicationProcess", new KillApplicationProcessHook(context));

        methodHooks.put("startInstrumentation", new IntentMethodHook(context));
        methodHooks.put("getActivityClassForToken", new IntentMethodHook(context));
        methodHooks.put("getPackageForToken", new IntentMethodHook(context));

        methodHooks.put("getIntentSender", new GetIntentSenderHook(context));

        methodHooks.put("clearApplicationUserData", new ClearApplicationUserDataHook(context));
        methodHooks.put("handleIncomingUser", new HandleIncomingUserHook(context));

        methodHooks.put("grantUriPermission", new GrantUriPermissionHook(context));
        methodHooks.put("getPersistedUriPermissions", new GetPersistedUriPermissionsHook(context));

        methodHooks.put("killBackgroundProcesses", new KillBackgroundProcessesHook(context));
        methodHooks.put("forceStopPackage", new ForceStopPackageHook(context));
        methodHooks.put("getRunningAppProcesses", new GetRunningAppProcessesHook(context));
        methodHooks.put("getRunningExternalApplications", new GetRunningExternalApplicationsHook(context));
        methodHooks.put("getMyMemoryState", new IntentMethodHook(context));

        methodHooks.put("crashApplication", new CrashApplicationHook(context));

        methodHooks.put("grantUriPermissionFromOwner", new GrantUriPermissionFromOwnerHook(context));
        methodHooks.put("checkGrantUriPermission", new CheckGrantUriPermissionHook(context));

        methodHooks.put("startActivities", new StartActivitiesHook(context));

        methodHooks.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHook(context));
        methodHooks.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHook(context));
        methodHooks.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook(context));
        methodHooks.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook(context));

        methodHooks.put("navigateUpTo", new IntentMethodHook(context));
        methodHooks.put("serviceDoneExecuting", new ServiceDoneExecutingHook(context));
        methodHooks.put("shouldUpRecreateTask", new ShouldUpRecreateTaskHook(context));
        methodHooks.put("checkPermission", new CheckPermissionHook(context));
        // registerReceiverWithFeature gets an entry only from SDK 30. Below that level no hook is
        // registered under this name.
        if (Build.VERSION.SDK_INT >= 30) {
            methodHooks.put("registerReceiverWithFeature", new RegisterReceiverWithFeatureHook(context));
        }
    }

    /**
     * Alias of findIntentIndex. It returns -1 for null args, empty args or args without an Intent.
     */
    public static int intentIndexOf(Object[] args) {
        return findIntentIndex(args);
    }

    /**
     * Alias of resolveProxyComponent. It maps a plugin service component to its stub component, or
     * returns null.
     */
    public static ComponentName resolveComponent(ComponentName component) {
        return resolveProxyComponent(component);
    }

    /**
     * Alias of getServiceInfo, used by the stop-service and intent-sender hooks.
     */
    public static ServiceInfo resolveServiceInfo(Intent intent) {
        return getServiceInfo(intent);
    }

    /**
     * Linear scan that returns the position of the first Intent. For args {"pkg", intentA,
     * intentB} it returns 1, so later Intents are never considered. A null element is skipped
     * because instanceof is false for null.
     */
    public static int findIntentIndex(Object[] args) {
        int index = -1;
        if (args != null && args.length > 0) {
            int i = 0;
            for (Object obj : args) {
                if (obj instanceof Intent) {
                    index = i;
                    break;
                }
                i++;
            }
        }
        return index;
    }

    /**
     * Resolves with flags 0 through the plugin manager client. Callers check the returned package
     * themselves to decide whether the target is a plugin.
     */
    public static ActivityInfo getActivityInfo(Intent intent) {
        return AppManagerClient.getInstance().resolveActivityInfo(intent, 0);
    }

    /**
     * Resolves the service an intent targets through the client with flags 0. The result may
     * belong to the host or to a plugin.
     */
    public static ServiceInfo getServiceInfo(Intent intent) {
        return AppManagerClient.getInstance().resolveServiceInfo(intent, 0);
    }

    /**
     * Alias of resolveActivityComponent. It returns the stub activity component chosen for the
     * intent, or null.
     */
    public static ComponentName proxyActivityComponent(Context context, Intent intent, ActivityInfo info) {
        return resolveActivityComponent(context, intent, info);
    }

    /**
     * Alias of getIntentArg. The result is never null, which lets the service hooks call
     * getComponent without a check.
     */
    public static Intent extractIntent(Object[] args) {
        return getIntentArg(args);
    }

    /**
     * Alias of replaceServiceIntent. It returns the plugin ServiceInfo when the intent argument
     * was swapped for a stub proxy.
     */
    public static ServiceInfo redirectServiceIntent(Object[] args, Intent intent) {
        return replaceServiceIntent(args, intent);
    }

    public static ActivityInfo resolveActivityInfo(Intent intent) {
        return getActivityInfo(intent);
    }

    /**
     * Alias of isPluginComponent, which asks the client whether the component belongs to a plugin.
     */
    public static boolean isVeloceComponent(ComponentName component){
        return isPluginComponent(component);
    }

    public static ApplicationInfo resolveApplicationInfo(String packageName){
        return getApplicationInfo(packageName);
    }

    /**
     * Asks the client to pick a stub service able to host the intent's target. A null intent
     * returns null, and any exception from the client is logged and also turned into null.
     */
    public static ServiceInfo findServiceInfo(Intent intent){
        try {
            if (intent != null) {
                ServiceInfo info = AppManagerClient.getInstance().selectStubServiceInfoByIntent(intent);
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception e) {
            VeloceLog.debug(TAG, e);
        }
        return null;
    }

    /**
     * Alias of isPluginPackage. Nearly every hook calls it to decide whether a package name must
     * be swapped for the host's.
     */
    public static boolean isVeloceAppPackage(String packageName){
        return isPluginPackage(packageName);
    }

    public static String logTag() {
        return TAG;
    }

    /**
     * Alias of storeObject. ClearApplicationUserDataHook uses it to hand the package name and its
     * second argument to the client.
     */
    public static boolean cacheObject(String packageName, Object val){
        return storeObject(packageName, val);
    }

    /**
     * Returns the plugin's own ServiceInfo, not the stub's, so the start and bind hooks can later
     * report the plugin component to their caller. A null result means args was left untouched:
     * the intent was null, the target was not in a plugin package, or no stub was found.
     */
    public static ServiceInfo replaceServiceIntent(Object[] args, Intent intent){
        int index = findIntentIndex(args);
        if (intent != null) {
            ServiceInfo info = getServiceInfo(intent);
            if (info != null && isPluginPackage(info.packageName)) {
                ServiceInfo proxyInfo = findServiceInfo(intent);
                if (proxyInfo != null) {
                    Intent proxyIntent = new Intent();
                    // Appending a random int makes the action unique. For example, stub name "S"
                    // plus -42 gives "S-42". This keeps two proxy intents for the same stub from
                    // comparing equal under Intent.filterEquals.
                    proxyIntent.setAction(proxyInfo.name + new Random().nextInt());
                    proxyIntent.setClassName(proxyInfo.packageName, proxyInfo.name);
                    // The original intent travels inside the proxy under the OldIntent extra, the
                    // same key dispatchPendingIntent reads back. Copying the caller's flags keeps
                    // them on the proxy.
                    proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent", intent);
                    proxyIntent.setFlags(intent.getFlags());
                    // Written into the slot found by findIntentIndex, so the system sees the stub
                    // service instead of the plugin one.
                    args[index] = proxyIntent;
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Maps a plugin service component to its stub in three steps: look up the plugin ServiceInfo,
     * ask the client for a stub for it, and return the stub's package and class name. Returns null
     * for a null component, an unknown service, no stub, or a client exception.
     */
    public static ComponentName resolveProxyComponent(ComponentName component) {
        if (component != null) {
            try {
                AppManagerClient amc = AppManagerClient.getInstance();
                ServiceInfo info = amc.getServiceInfo(component, 0);
                if (info != null) {
                    ServiceInfo proxyInfo = amc.selectStubServiceInfo(info);
                    if (proxyInfo != null) {
                        return new ComponentName(proxyInfo.packageName, proxyInfo.name);
                    }
                }
            } catch (Exception e) {
                VeloceLog.debug(TAG, e);
            }
        }
        return null;
    }

    /**
     * Every plugin-membership test in this class ends here, in the client's isVeloceAppPackage.
     */
    public static boolean isPluginPackage(String packageName) {
        return AppManagerClient.getInstance().isVeloceAppPackage(packageName);
    }

    public static boolean isPluginComponent(ComponentName component) {
        return AppManagerClient.getInstance().isVeloceAppComponent(component);
    }

    /**
     * Fetches the ApplicationInfo the client holds for a package with flags 0.
     * GetRunningExternalApplicationsHook uses it to replace the system's entries.
     */
    public static ApplicationInfo getApplicationInfo(String packageName) {
        return AppManagerClient.getInstance().getApplicationInfo(packageName, 0);
    }

    /**
     * Get Activity info, and choose the right proxy activity.
     *
     */
    public static ComponentName resolveActivityComponent(Context context,
                                                          Intent intent,
                                                          ActivityInfo activityInfo) {
        // Needs both the intent and the info, or returns null. The dialog-style test and the
        // FLAG_MULTIPROCESS bit are passed to the stub selector; a translucent theme, for example,
        // gives isDialog true. Exceptions are printed and give null, as does a missing stub.
        if (intent != null && activityInfo != null) {
            try {
                boolean isDialog = useDialogStyle2(context, activityInfo);
                ActivityInfo rsInfo = AppManagerClient.getInstance().
                        selectStubActivityInfo(activityInfo, intent, isDialog,
                                (activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) != 0);
                if (rsInfo != null) {
                    return new ComponentName(rsInfo.packageName, rsInfo.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Stores the value under the key via {@link AppManagerClient#clearApplicationUserData(String, Object)}.
     *
     */
    public static boolean storeObject(String key, Object value) {
        // Both branches forward to the same client call, passing null when value is null. The
        // method returns true whenever that call returns normally.
        if (value == null) {
            AppManagerClient.getInstance().clearApplicationUserData(key, null);
        } else {
            AppManagerClient.getInstance().clearApplicationUserData(key, value);
        }
        return true;
    }

    /**
     * Returns the Intent found in the arguments, or an empty Intent.
     *
     */
    public static Intent getIntentArg(Object[] args) {
        // Starts from an empty Intent so callers may use the result without a null check. It is
        // replaced only when args has at least two elements and holds an Intent, so a one-element
        // args {intent} still yields the empty Intent.
        Intent intent = new Intent();
        int index = findIntentIndex(args);
        if (args != null && args.length > 1 && index >= 0) {
            intent = (Intent) args[index];
        }
        return intent;
    }

    /**
     * Removes the permissions flagged by {@link PermissionUtil} from a permission request intent.
     *
     */
    public static void filterPermissionRequest(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // Only the permission-request action is edited. Any other action, a null action, or a
            // missing or empty names array leaves the intent unchanged.
            if (intent.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS")) {
                String[] requestPermissionsName = intent.getStringArrayExtra(
                        "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                if (requestPermissionsName != null && requestPermissionsName.length != 0) {
                    List<String> newList = new ArrayList();
                    // Keeps the names not flagged by PermissionUtil.isDangerousUnrequested and
                    // writes the shorter array back under the same extra. For {A, B} with B
                    // flagged the extra becomes {A}; if every name is flagged it becomes an empty
                    // array.
                    for (String s : requestPermissionsName) {
                        if (!PermissionUtil.isDangerousUnrequested(s)) {
                            newList.add(s);
                        }
                    }
                    String[] newArray = new String[newList.size()];
                    newList.toArray(newArray);
                    intent.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", newArray);
                }
            }
        }
    }

    /**
     * Whether the activity theme is translucent, floating or shows the wallpaper.
     */
    public static boolean useDialogStyle2(Context context, ActivityInfo info) {
        // All three flags start false, so any failure before they are read makes the method return
        // false.
        boolean isTranslucent = false;
        boolean isFloating = false;
        boolean showWallpaper = false;
        try {
            // ProcessConfig is created on demand from the given context before the theme entry is
            // looked up.
            if (ProcessConfig.getInstance() == null) {
                ProcessConfig.init(context);
            }
            // Looks up the activity's theme attributes for the plugin package, using the Window
            // styleable array from the static block. A missing entry or a missing attribute array
            // means "not dialog style" and returns false at once.
            ProcessConfig.Entry ent = ProcessConfig.getInstance().getEntry(info.packageName, info.theme,
                    windowStyleable);
            if (ent == null) {
                VeloceLog.debug(TAG, "useDialogStyle():ent == null");
                return false;
            }
            if (ent.array == null) {
                VeloceLog.debug(TAG, "useDialogStyle():ent.array == null");
                return false;
            }
            // Reads the three attributes at the indexes from the static block; any one being true
            // makes the result true. For example, floating true with translucent and wallpaper
            // false returns true.
            isTranslucent = ent.array.getBoolean(windowIsTranslucent, false);
            isFloating = ent.array.getBoolean(windowIsFloating, false);
            showWallpaper = ent.array.getBoolean(windowShowWallpaper, false);
            VeloceLog.debug(TAG, "useDialogStyle():windowIsTranslucent=" + isTranslucent);
            VeloceLog.debug(TAG, "useDialogStyle():windowIsFloating=" + isFloating);
            VeloceLog.debug(TAG, "useDialogStyle():windowShowWallpaper=" + showWallpaper);
        } catch (Throwable e) {
            VeloceLog.error(TAG, "error on read com.android.internal.R$styleable", e);
        }
        return isTranslucent || isFloating || showWallpaper;
    }

    /**
     * Overwrites the second argument with the host package whenever more than two arguments are
     * passed, whatever that argument held. The system therefore sees the host as the package
     * registering the receiver.
     */
    public static class RegisterReceiverWithFeatureHook extends MethodHook {
        public RegisterReceiverWithFeatureHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException,IllegalAccessException,NoSuchMethodException,
                 InvocationTargetException{
            if (args != null && args.length > 2) {
                args[1] = context.getPackageName();
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CheckPermissionHook extends MethodHook{
        public CheckPermissionHook(Context context){
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result) throws IllegalAccessException {
            // The first argument is the permission name. Names beginning with com.google, or
            // flagged by PermissionUtil.isDangerousUnrequested, have the result forced to 0, the
            // value of PackageManager.PERMISSION_GRANTED; every other name keeps the system's
            // answer.
            String param = (String) args[0];
            if (param.startsWith("com.google")) {
                setResult(0);
            }
            if (PermissionUtil.isDangerousUnrequested(param)) {
                setResult(0);
            }
            super.afterInvoke2(who, method, args, result);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException,IllegalAccessException,NoSuchMethodException,InvocationTargetException{
            // No argument is changed before the call; only the afterInvoke2 override adjusts the
            // outcome.
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class ShouldUpRecreateTaskHook extends MethodHook{
        public ShouldUpRecreateTaskHook(Context context){
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args){
            // Every call is answered with false and the hook returns true, so callers never get a
            // request to recreate the task on up navigation.
            setResult(false);
            return true;
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing handler, which registerHooks
     * supplies.
     */
    public class ServiceDoneExecutingHook extends IntentMethodHook {
        public ServiceDoneExecutingHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // A NoOpBinder token in the first argument ends the hook with true without reaching
            // IntentMethodHook. Any other token goes through the base handling.
            if (args != null && args.length > 0 && args[0] instanceof NoOpBinder) {
                return true;
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class SetPackageAskScreenCompatHook extends IntentMethodHook {
        public SetPackageAskScreenCompatHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // From SDK 15, a plugin package name in the first argument is replaced by the host
            // package before the call. Other strings and non-string values pass unchanged.
            if (Build.VERSION.SDK_INT >= 15) {
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[0])) {
                        args[0] = context.getPackageName();
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GetPackageAskScreenCompatHook extends MethodHook {

        public GetPackageAskScreenCompatHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Same swap as the setter: from SDK 15, a plugin package name in args[0] is replaced
            // so the query is asked about the host package.
            if (Build.VERSION.SDK_INT >= 15) {
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[0])) {
                        args[0] = context.getPackageName();
                    }
                }
            }
            return super.beforeInvoke2(receiver, method, args);
        }
    }


    public static class SetPackageScreenCompatModeHook extends MethodHook {
        public SetPackageScreenCompatModeHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // From SDK 15, setting the screen compat mode for a plugin package is applied to the
            // host package instead.
            if (Build.VERSION.SDK_INT >= 15) {
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[0])) {
                        args[0] = context.getPackageName();
                    }
                }
            }
            return super.beforeInvoke2(receiver, method, args);
        }
    }


    public static class GetPackageScreenCompatModeHook extends MethodHook {
        public GetPackageScreenCompatModeHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object receiver, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // From SDK 15, a compat-mode query for a plugin package is answered for the host
            // package.
            if (Build.VERSION.SDK_INT >= 15) {
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[0])) {
                        args[0] = context.getPackageName();
                    }
                }
            }
            return super.beforeInvoke2(receiver, method, args);
        }
    }

    public static class StartActivitiesHook extends IntentMethodHook {
        public StartActivitiesHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {

            // The calling package in args[1] is forced to the host package. callingPackage keeps
            // the original value so the flag choice below can tell whether the host itself started
            // the batch.
            String callingPackage = null;
            if (args != null && args.length > 1 && args[1] instanceof String) {
                if (args[1] != null) {
                    callingPackage = (String) args[1];
                    if (!TextUtils.equals(callingPackage, context.getPackageName())) {
                        args[1] = context.getPackageName();
                    }
                } else {
                    args[1] = context.getPackageName();
                }
            } else {
                // Reached when args[1] is missing or not a String; the batch is still processed
                // below.
                VeloceLog.info(logTag(), "hook StartActivities, replace callingPackage fail");
            }

            // Each intent in the array is replaced in place when a stub activity is found. Intents
            // with no stub, including non-plugin ones, are left as they are.
            if (args != null && args.length > 2 && args[2] != null && args[2] instanceof Intent[]) {
                Intent[] intents = (Intent[]) args[2];
                for (int i = 0; i < intents.length; i++) {
                    Intent intent = intents[i];
                    ActivityInfo activityInfo = resolveActivityInfo(intent);
                    ComponentName componentName = proxyActivityComponent(context, intent, activityInfo);
                    if (componentName != null) {
                        // The proxy copies only the stub component and the original intent (as the
                        // OldIntent extra), not the original's action or extras.
                        Intent proxyActivityIntent = new Intent();
                        proxyActivityIntent.setComponent(componentName);
                        proxyActivityIntent.putExtra("com.baidu.browser.veloce.OldIntent", intent);
                        if (activityInfo != null) {
                            // If the host is the caller, the proxy always gets
                            // FLAG_ACTIVITY_NEW_TASK. Otherwise NEW_TASK on the original becomes
                            // MULTIPLE_TASK plus RESET_TASK_IF_NEEDED on the proxy, and an
                            // original without NEW_TASK yields a proxy with no task flags.
                            if (TextUtils.equals(context.getPackageName(), callingPackage)) {
                                proxyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } else {
                                int intentFlags = intent.getFlags();
                                if ((intentFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                                    proxyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                    proxyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                }
                            }
                        }
                        intents[i] = proxyActivityIntent;
                    }
                }
            } else {
                VeloceLog.info(logTag(), "hook StartActivities,replace intents fail");
            }

            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CheckGrantUriPermissionHook extends MethodHook {
        public CheckGrantUriPermissionHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The package name sits at index 1 for this call. It is swapped for the host's only
            // when it names a plugin; shorter or non-string args pass through.
            int index = 1;
            if (args != null && args.length > index && args[index] != null && args[index] instanceof String) {
                if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[index])) {
                    args[index] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GrantUriPermissionFromOwnerHook extends MethodHook {
        public GrantUriPermissionFromOwnerHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The package name sits at index 2 here. A plugin package is replaced by the host's
            // before the grant is forwarded.
            int index = 2;
            if (args != null && args.length > index && args[index] != null && args[index] instanceof String) {
                if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[index])) {
                    args[index] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CrashApplicationHook extends MethodHook {
        public CrashApplicationHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The package at index 2 is swapped when it names a plugin, so the request is made
            // against the host package.
            int index = 2;
            if (args != null && args.length > index && args[index] != null && args[index] instanceof String) {
                if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[index])) {
                    args[index] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }


    public static class GetRunningExternalApplicationsHook extends MethodHook {

        public GetRunningExternalApplicationsHook(Context context) {
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result) {
            // Edits the returned list in place in two passes. First the plugin entries are
            // collected, then each one is swapped for the ApplicationInfo the client returns for
            // its package. Entries for which the client returns null stay as the system gave them.
            if (result instanceof List) {
                List list = (List) result;
                if (list.size() > 0) {
                    List<ApplicationInfo> veloceAppList = new ArrayList<ApplicationInfo>(2);
                    for (Object obj : list) {
                        if (obj instanceof ApplicationInfo) {
                            ApplicationInfo info = (ApplicationInfo) obj;
                            if (ActivityManagerHookHandler.isVeloceAppPackage(info.packageName)) {
                                veloceAppList.add(info);
                            }
                        }
                    }
                    if (veloceAppList.size() > 0) {
                        for (ApplicationInfo specifiedAppInfo : veloceAppList) {
                            // indexOf gives the position of the first matching element, and that
                            // position is overwritten.
                            int pkgIndex = list.indexOf(specifiedAppInfo);
                            if (pkgIndex >= 0) {
                                ApplicationInfo realAppInfo = ActivityManagerHookHandler.resolveApplicationInfo(specifiedAppInfo.packageName);
                                if (realAppInfo != null) {
                                    list.set(pkgIndex, realAppInfo);
                                }
                            }
                        }
                    }
                }
            }
            // The same list object, edited or not, is set as the result, even when result is not a
            // List.
            setResult(result);
        }
    }

    public static class GetRunningAppProcessesHook extends MethodHook {

        public GetRunningAppProcessesHook(Context context) {
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result) {
            // No setResult is made. The RunningAppProcessInfo objects inside the returned list are
            // edited in place.
            if (result instanceof List) {
                List list = (List) result;
                if (list.size() > 0) {
                    for (Object obj :list) {
                        if (obj instanceof ActivityManager.RunningAppProcessInfo) {
                            ActivityManager.RunningAppProcessInfo rpi = (ActivityManager.RunningAppProcessInfo) obj;
                            // Only entries whose uid equals this process's uid, meaning processes
                            // of the host app, are rewritten. Processes of other apps are left
                            // alone.
                            if (rpi.uid == android.os.Process.myUid()) {
                                // The client reports which plugin packages and which process name
                                // belong to each pid. A non-null name replaces processName.
                                List<String> pkgList = AppManagerClient.getInstance().
                                        getPackageNameByPid(rpi.pid);
                                String processName = AppManagerClient.getInstance().
                                        getProcessNameByPid(rpi.pid);
                                if (processName != null) {
                                    rpi.processName = processName;
                                }
                                // Merges the system package list and the client's list without
                                // duplicates, system names first: {host} plus [p1, host] gives
                                // {host, p1}. A null or empty client list leaves pkgList
                                // unchanged.
                                if (pkgList != null && pkgList.size() > 0) {
                                    List<String> newPkgList = new ArrayList();
                                    String[] fakePackageList = rpi.pkgList;
                                    if (fakePackageList != null) {
                                        for (String pkg : fakePackageList) {
                                            if (!newPkgList.contains(pkg)) {
                                                newPkgList.add(pkg);
                                            }
                                        }
                                    }
                                    for (String pkg : pkgList) {
                                        if (!newPkgList.contains(pkg)) {
                                            newPkgList.add(pkg);
                                        }
                                    }
                                    rpi.pkgList = newPkgList.toArray(new String[newPkgList.size()]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static class ForceStopPackageHook extends MethodHook {
        public ForceStopPackageHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // A plugin package is stopped through the client and the hook returns true. Any other
            // package goes to the base handling.
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                String packageName = (String) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(packageName)) {
                    AppManagerClient.getInstance().forceStopPackage(packageName);
                    return true;
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class KillBackgroundProcessesHook extends MethodHook {
        public KillBackgroundProcessesHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Background kills for a plugin package go to the client, and the hook returns true.
            // Other packages reach the base class.
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                String packageName = (String) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(packageName)) {
                    AppManagerClient.getInstance().killBackgroundProcesses(packageName);
                    return true;
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GetPersistedUriPermissionsHook extends MethodHook {
        public GetPersistedUriPermissionsHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The package name is at index 0. A plugin package is replaced by the host's, so the
            // persisted grants are listed for the host.
            int pkgIndex = 0;
            if (args != null && args.length > 0 && args[pkgIndex] != null && args[pkgIndex] instanceof String) {
                if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[pkgIndex])) {
                    args[pkgIndex] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GrantUriPermissionHook extends MethodHook {
        public GrantUriPermissionHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Logs the method name before the package at index 1 is checked.
            VeloceLog.debug(logTag(),"grantUriPermission():beforeInvoke():method=" + method.getName());
            int pkgIndex = 1;
            if (args != null && args.length > pkgIndex && args[pkgIndex] != null && args[pkgIndex] instanceof String) {
                if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[pkgIndex])) {
                    args[pkgIndex] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class HandleIncomingUserHook extends MethodHook {
        public HandleIncomingUserHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // From SDK 17 the package name is read at index 6. A plugin package there is replaced
            // by the host's; on lower levels nothing is changed.
            if(Build.VERSION.SDK_INT >= 17) {
                int pkgIndex = 6;
                if (args != null && args.length > pkgIndex && args[pkgIndex] != null && args[pkgIndex] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[pkgIndex])) {
                        args[pkgIndex] = context.getPackageName();
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class ClearApplicationUserDataHook extends MethodHook {
        public ClearApplicationUserDataHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // For a plugin package the request goes to cacheObject together with the second
            // argument (or null when only one argument exists), and the hook returns true. Host
            // and other packages reach the base class.
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                String packageName = (String) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(packageName)) {
                    ActivityManagerHookHandler
                            .cacheObject(packageName, args.length > 1 ? args[1] : null);
                    return true;
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GetIntentSenderHook extends IntentMethodHook {
        public GetIntentSenderHook(Context context) {
            super(context);
        }

        /**
         * Both accepted types build the same proxy, aimed at VeloceAppManagerService in the host.
         * It carries the original intent, the sender type, and the PendingIntent action marker
         * that dispatchPendingIntent checks. Other types, unresolved intents and non-plugin
         * targets give null.
         */
        private Intent createProxyIntent(int type, Intent intent) {
            if (type == ActivityManager.INTENT_SENDER_SERVICE) {
                ServiceInfo rsInfo = ActivityManagerHookHandler.resolveServiceInfo(intent);
                if (rsInfo != null && ActivityManagerHookHandler.isVeloceAppPackage(rsInfo.packageName)) {
                    Intent proxyIntent = new Intent(context, VeloceAppManagerService.class);
                    proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent", intent);
                    proxyIntent.putExtra("com.baidu.browser.veloce.EXTRA_TYPE", type);
                    proxyIntent.putExtra("com.baidu.browser.veloce.EXTRA_ACTION", "PendingIntent");
                    return proxyIntent;
                }
            } else if (type == ActivityManager.INTENT_SENDER_ACTIVITY) {
                ActivityInfo rsInfo = ActivityManagerHookHandler.resolveActivityInfo(intent);
                if (rsInfo != null && ActivityManagerHookHandler.isVeloceAppPackage(rsInfo.packageName)) {
                    Intent proxyIntent = new Intent(context, VeloceAppManagerService.class);
                    proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent", intent);
                    proxyIntent.putExtra("com.baidu.browser.veloce.EXTRA_TYPE", type);
                    proxyIntent.putExtra("com.baidu.browser.veloce.EXTRA_ACTION", "PendingIntent");
                    return proxyIntent;
                }
            }
            return null;
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // needHook records whether any intent was replaced. It gates the flag and type changes
            // at the end of the method.
            boolean needHook = false;
            //set the host package name as the PendingIntent's package
            if (args != null && args.length > 1 && args[1] != null && args[1] instanceof String) {
                String packageName = (String) args[1];
                String hostPkg = context.getPackageName();
                if (!TextUtils.equals(packageName, hostPkg)) {
                    args[1] = hostPkg;
                }
            }

            //check or replace the Intent parameter
            if (args != null && args.length > 5 && args[5] != null) {
                // Argument layout read here: args[0] is the sender type, args[5] is one intent or
                // an intent array, args[7] holds the PendingIntent flags.
                int type = (Integer) args[0];
                if (args[5] instanceof Intent) {
                    Intent intent = (Intent) args[5];
                    Intent proxyIntent = createProxyIntent(type, intent);
                    if (proxyIntent != null) {
                        args[5] = proxyIntent;
                        needHook = true;
                    }
                } else if (args[5] instanceof Intent[]) {
                    // For arrays, needHook becomes true if at least one element was swapped.
                    // Elements without a plugin target stay in place, so a mixed array is still
                    // sent with the service type set below.
                    boolean justForValid = false;
                    Intent[] intents = (Intent[]) args[5];
                    if (intents != null && intents.length > 0) {
                        for (int i = 0; i < intents.length; i++) {
                            Intent intent = intents[i];
                            Intent proxyIntent = createProxyIntent(type, intent);
                            if (proxyIntent != null) {
                                intents[i] = proxyIntent;
                                justForValid = true;
                            }
                        }
                        args[5] = intents;
                        needHook = justForValid;
                    }
                }
            }

            //check or add flag 134217728(FLAG_UPDATE_CURRENT)
            if (needHook && args != null && args.length > 7) {
                // Every proxy names the same service and differs only in extras, so it would match
                // an existing PendingIntent. OR-ing FLAG_UPDATE_CURRENT keeps that PendingIntent
                // but replaces its extras with the new OldIntent; flags 0 become 0x08000000.
                if (args[7] instanceof Integer) {
                    args[7] = (Integer) args[7] | PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // The proxies name a service, so the sender type becomes INTENT_SENDER_SERVICE
                // even when an activity was requested. The original type travels in EXTRA_TYPE for
                // dispatchPendingIntent.
                args[0] = ActivityManager.INTENT_SENDER_SERVICE;
            }
            return super.beforeInvoke2(who, method, args);
        }

        /**
         * Handles only proxy intents marked with the PendingIntent action. A ThreadManager worker
         * blocks in waitForConnected and then posts the start to the main looper, so the original
         * intent is sent only after the client is connected.
         */
        public static void dispatchPendingIntent(final Context context, final Intent proxyIntent) {
            try {
                if (proxyIntent != null
                        && "PendingIntent".
                        equals(proxyIntent.getStringExtra("com.baidu.browser.veloce.EXTRA_ACTION"))) {
                    // -1, or any type other than service and activity, matches no case and nothing
                    // is started.
                    int intentType = proxyIntent.getIntExtra("com.baidu.browser.veloce.EXTRA_TYPE", -1);
                    final Intent intent = proxyIntent.getParcelableExtra("com.baidu.browser.veloce.OldIntent");
                    final Handler handler = new Handler(Looper.getMainLooper());
                    switch (intentType) {
                        case ActivityManager.INTENT_SENDER_SERVICE:
                            if (intent != null) {
                                final Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on the main thread via the handler. Failures
                                            // are only logged.
                                            context.startService(intent);
                                        } catch (Throwable e) {
                                            VeloceLog.debug(logTag(), String.format("StartService for PendingIntent. Got error: %s", e));
                                        }
                                    }
                                };
                                ThreadManager.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppManagerClient.getInstance().waitForConnected();
                                            handler.post(r);
                                        } catch (Exception e) {
                                            VeloceLog.debug(logTag(), String.format("StartService for PendingIntent. Got error: %s", e));
                                        }
                                    }
                                });
                            }
                            break;
                        case ActivityManager.INTENT_SENDER_ACTIVITY:
                            if (intent != null) {
                                // FLAG_ACTIVITY_NEW_TASK is added because the activity is started
                                // from a context that is not an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                final Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            context.startActivity(intent);
                                        } catch (Throwable t) {
                                            VeloceLog.debug(logTag(), String.format("StartService for PendingIntent. Got error: %s", t));
                                        }
                                    }
                                };
                                ThreadManager.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AppManagerClient.getInstance().waitForConnected();
                                            handler.post(runnable);
                                        } catch (Exception e) {
                                            VeloceLog.debug(logTag(), String.format("StartService for PendingIntent. Got error: %s", e));
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the proxy extras is logged and swallowed.
                Log.e(logTag(), "Exception", e);
            }
        }
    }

    public static class KillApplicationProcessHook extends IntentMethodHook {
        public KillApplicationProcessHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                String processName = (String) args[0];
                if (!TextUtils.isEmpty(processName)) {
                    // The package is the part before the first colon: "p.q:remote" gives "p.q",
                    // and a name without a colon is used whole. A plugin package is killed through
                    // the client and the hook returns true.
                    String packageName = processName.split(":")[0];
                    if (ActivityManagerHookHandler.isVeloceAppPackage(packageName)) {
                        AppManagerClient.getInstance().killApplicationProcess(packageName);
                        return true;
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class UnbindBackupAgentHook extends MethodHook {
        public UnbindBackupAgentHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // A plugin's ApplicationInfo in args[0] is replaced by the host's own before the
            // backup agent is unbound.
            if (args != null && args.length > 0 && args[0] != null &&
              args[0] instanceof ApplicationInfo) {
                ApplicationInfo appinfo = (ApplicationInfo) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(appinfo.packageName)) {
                    args[0] = context.getApplicationInfo();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class BackupAgentCreatedHook extends MethodHook {

        public BackupAgentCreatedHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The package name in args[0] is replaced by the host's when it names a plugin.
            if (args != null && args.length > 0 && args[0] != null &&
                    args[0] instanceof String) {
                String packageName = (String) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(packageName)) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class BindBackupAgentHook extends IntentMethodHook {
        public BindBackupAgentHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Binding a backup agent for a plugin is requested with the host's ApplicationInfo
            // instead.
            if (args != null && args.length > 0 && args[0] != null &&
                args[0] instanceof ApplicationInfo) {
                ApplicationInfo appinfo = (ApplicationInfo) args[0];
                if (ActivityManagerHookHandler.isVeloceAppPackage(appinfo.packageName)) {
                    args[0] = context.getApplicationInfo();
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class PeekServiceHook extends BaseMethodHook {
        public PeekServiceHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // extractIntent never returns null, so a call with no Intent yields a null component
            // and skips both package checks.
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            // When the component's package fails isSupported or passes isCurrentPackage, the hook
            // returns false at once, before any rewriting.
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return false;
            }

            // A target in a different plugin package than the application loaded in this process
            // is answered with null and true. The redirect below runs only for the loaded plugin,
            // for non-plugin targets, or when no application is loaded.
            Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
            if (component != null && application != null) {
                if (!TextUtils.equals(component.getPackageName(), application.getPackageName())) {
                    if (AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName())) {
                        setResult(null);
                        return true;
                    }
                }
            }

            // Swaps the intent argument for its stub proxy when one exists. This hook does not
            // keep the returned ServiceInfo.
            ActivityManagerHookHandler.redirectServiceIntent(args, intent);
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class UnbindFinishedHook extends MethodHook {
        public UnbindFinishedHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Same gating as PeekServiceHook: no intent means no component and no early exit.
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return false;
            }

            // A service in another plugin package is not reported as finished; the result is set
            // to null and the hook returns true.
            Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
            if (component != null && application != null) {
                if (!TextUtils.equals(component.getPackageName(), application.getPackageName())) {
                    if (AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName())) {
                        setResult(null);
                        return true;
                    }
                }
            }

            // The unbind is reported against the stub proxy intent, matching the intent rewritten
            // at bind time.
            ActivityManagerHookHandler.redirectServiceIntent(args, intent);
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class PublishServiceHook extends MethodHook {
        public PublishServiceHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Uses the same early exits and cross-plugin check as the other service hooks before
            // the intent is redirected.
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return false;
            }

            Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
            if (component != null && application != null) {
                if (!TextUtils.equals(component.getPackageName(), application.getPackageName())) {
                    if (AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName())) {
                        setResult(null);
                        return true;
                    }
                }
            }

            ActivityManagerHookHandler.redirectServiceIntent(args, intent);
            // After the redirect, a NoOpBinder in the first argument ends the hook with true and
            // no result set.
            if (args != null && args.length > 0 && args[0] instanceof NoOpBinder) {
                return true;
            }

            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class BindService extends MethodHook {
        public BindService(Context context) {
            super(context);
        }

        /**
         * Set in beforeInvoke2 to the plugin ServiceInfo from the redirect and cleared in
         * afterInvoke2. It carries state from one half of a call to the other on this hook
         * instance.
         */
        public ServiceInfo pendingServiceInfo = null;
        /** The wrapper the system holds for each plugin connection, swapped in by unbindService. */
        public static final Map<Object, Object> hookedConnections =
                Collections.synchronizedMap(new HashMap<Object, Object>());
        /**
         * Finds the IServiceConnection parameter by the simple name of its type, so its position
         * need not be hard-coded for the registered bind method. Types (X, Y, IServiceConnection)
         * give 2; no match gives -1.
         */
        private int findServiceConnectionIndex(Method method) {
            Class<?>[] types = method.getParameterTypes();
            if (types != null && types.length > 0) {
                for (int i = 0; i < types.length; i++) {
                    Class<?> type = types[i];
                    if (type != null) {
                        if (TextUtils.equals(type.getSimpleName(), "IServiceConnection")) {
                            return i;
                        }
                    }
                }
            }
            return -1;
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return false;
            }

            Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
            if (component != null && application != null) {
                if (!TextUtils.equals(component.getPackageName(), application.getPackageName())) {
                    if (AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName())) {
                        // Binding into a different plugin package reports 0 and returns true.
                        setResult(0);
                        return true;
                    }
                }
            }

            pendingServiceInfo = ActivityManagerHookHandler.redirectServiceIntent(args, intent);
            int index = findServiceConnectionIndex(method);
            // The caller's connection is wrapped only when a redirect happened and a connection
            // parameter exists. The wrapper is also recorded in hookedConnections under the
            // caller's original object, for UnbindServiceHook.
            if (pendingServiceInfo != null && index >= 0) {
                final Object oldIServiceConnection = args[index];
                args[index] = new HookedIServiceConnection(pendingServiceInfo) {
                    // Forwards to the caller's connection by reflection, but passes the plugin
                    // service from mInfo as the name instead of the stub component the system
                    // reports. Failures are logged, not thrown.
                    public void connected(ComponentName name,  IBinder service) {
                        try {
                            ReflectUtils.invokeMethod(oldIServiceConnection, "connected", new Object[]{
                                    new ComponentName(mInfo.packageName, mInfo.name), service
                            });
                        } catch (Exception e) {
                            VeloceLog.error(logTag(), "invokeMethod connected", e);
                        }
                    }

                    // The overload with the dead flag is forwarded the same way, with the flag
                    // passed through unchanged.
                    public void connected(ComponentName name,  IBinder service, boolean dead) {
                        try {
                            ReflectUtils.invokeMethod(oldIServiceConnection, "connected", new Object[]{
                                    new ComponentName(mInfo.packageName, mInfo.name), service, dead
                            });
                        } catch (Exception e) {
                            VeloceLog.error(logTag(), "invokeMethod connected", e);
                        }
                    }
                };
                hookedConnections.put(oldIServiceConnection, args[index]);
            }
            return super.beforeInvoke2(who, method, args);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result)
                throws IllegalAccessException{
            // Uses the same gating as beforeInvoke2: calls it skipped return here and keep the
            // system result.
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return;
            }

            // A ComponentName result is replaced by the plugin component saved before the call, so
            // the caller sees its own service rather than the stub. pendingServiceInfo is then
            // cleared whatever the result was.
            if (result instanceof ComponentName && pendingServiceInfo != null) {
                setResult(new ComponentName(pendingServiceInfo.packageName, pendingServiceInfo.name));
            }
            pendingServiceInfo = null;
            super.afterInvoke2(who, method, args, result);
        }

        /**
         * Abstract binder stub that carries the plugin ServiceInfo for the anonymous subclasses
         * made in beforeInvoke2. The private constructor limits construction to code inside
         * ActivityManagerHookHandler.
         */
        public static abstract class HookedIServiceConnection extends IServiceConnection.Stub {
            public final ServiceInfo mInfo;
            private HookedIServiceConnection(ServiceInfo info) {
                mInfo = info;
            }
        }
    }

    public static class UnbindServiceHook extends MethodHook {
        public UnbindServiceHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Removes the caller's connection from BindService.hookedConnections. When an entry
            // exists, the wrapper takes its place so the unbind names the connection object
            // bindService actually passed. Unknown connections pass through unchanged.
            Object hooked = BindService.hookedConnections.remove(args[0]);
            if (hooked != null) {
                args[0] = hooked;
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class SetServiceForegroundHook extends MethodHook{
        public SetServiceForegroundHook(Context context){
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // When at least two arguments exist, a plugin component in args[0] is replaced with
            // its stub component from resolveComponent.
            if (args != null && args.length > 1){
                if (args[0] instanceof ComponentName){
                    ComponentName component = (ComponentName) args[0];
                    if (ActivityManagerHookHandler.isVeloceComponent(component)) {
                        args[0] = ActivityManagerHookHandler.resolveComponent(component);
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class StopServiceTokenHook extends MethodHook{
        public StopServiceTokenHook(Context context){
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method,Object[] args)
                throws ClassNotFoundException,IllegalAccessException,NoSuchMethodException,InvocationTargetException {
            // With more than two arguments, args[0] is taken as the component, args[1] as the
            // token and args[2] as the start id. For a plugin component, ServiceDelegate performs
            // the stop and its answer becomes the result.
            if (args != null && args.length > 2){
                ComponentName component = (ComponentName) args[0];
                if (ActivityManagerHookHandler.isVeloceComponent(component)){
                    IBinder token = (IBinder) args[1];
                    Integer startId = (Integer) args[2];
                    setResult(ServiceDelegate.getInstance().stopServiceToken(component, token, startId));
                    return true;
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class StopServiceHook extends MethodHook{
        public StopServiceHook(Context context){
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException,IllegalAccessException,NoSuchMethodException,InvocationTargetException{
            // The intent is read from args[1]. An intent that resolves into a plugin package is
            // stopped by ServiceDelegate.stopServiceByIntent, and that value becomes the result.
            if (args != null && args.length > 1){
                if (args[1] instanceof Intent){
                    Intent intent = (Intent) args[1];
                    ServiceInfo info = ActivityManagerHookHandler.resolveServiceInfo(intent);
                    if (info != null && ActivityManagerHookHandler.isVeloceAppPackage(info.packageName)){
                        setResult(ServiceDelegate.getInstance().stopServiceByIntent(intent));
                        return true;
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class StartServiceHook extends MethodHook{
        public StartServiceHook(Context context){
            super(context);
        }

        /**
         * Holds the plugin ServiceInfo returned by the redirect in beforeInvoke2 until
         * afterInvoke2 uses and clears it.
         */
        public ServiceInfo pendingServiceInfo = null;

       @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result)
               throws IllegalAccessException{
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return;
            }
            // A ComponentName result is rewritten to the plugin service recorded before the call.
            // The field is cleared afterwards so a later start does not reuse it.
            if (result instanceof ComponentName && pendingServiceInfo != null){
                setResult(new ComponentName(pendingServiceInfo.packageName, pendingServiceInfo.name));
            }
            pendingServiceInfo = null;
            super.afterInvoke2(who, method, args, result);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            Intent intent = ActivityManagerHookHandler.extractIntent(args);
            ComponentName component = intent.getComponent();
            if (component != null && (!isSupported(component.getPackageName())
                    || isCurrentPackage(component.getPackageName()))) {
                return false;
            }

            Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
            if (component != null && application != null) {
                if (!TextUtils.equals(component.getPackageName(), application.getPackageName())) {
                    if (AppManagerClient.getInstance().isVeloceAppPackage(component.getPackageName())) {
                        // Starting another plugin's service yields a null result and true, with no
                        // redirect.
                        setResult(null);
                        return true;
                    }
                }
            }

            // The plugin ServiceInfo is kept only when the intent was actually swapped; otherwise
            // it is null and the result stays untouched.
            pendingServiceInfo = ActivityManagerHookHandler.redirectServiceIntent(args, intent);
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CheckContentProviderPermissionLockedHook extends IntentMethodHook {

        public CheckContentProviderPermissionLockedHook(Context context) {
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result)
                throws IllegalAccessException {
            // After the call the result is replaced with null whatever the system returned. The
            // log text is the same as the one in CheckContentProviderAccessHook.
            VeloceLog.debug(logTag(), "checkContentProviderAccess:afterInvoke():return msg=null!");
            setResult(null);
            super.afterInvoke2(who, method, args, result);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                   throws ClassNotFoundException, IllegalAccessException,
                           NoSuchMethodException, InvocationTargetException {

            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CheckContentProviderAccessHook extends IntentMethodHook {

        public CheckContentProviderAccessHook(Context context) {
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result)
                throws IllegalAccessException {
            // Replaces any result of the access check with null after the call; nothing is changed
            // before it.
            VeloceLog.debug(logTag(), "checkContentProviderAccess:afterInvoke():return msg=null!");
            setResult(null);
            super.afterInvoke2(who, method, args, result);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                        NoSuchMethodException, InvocationTargetException {

            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class CheckUriPermissionHook extends IntentMethodHook {

        public CheckUriPermissionHook(Context context) {
            super(context);
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result)
                throws IllegalAccessException {
            VeloceLog.debug(logTag(), "checkUriPermission:afterInvoke():set uriPermission = granted!");
            // Every URI permission check reports PackageManager.PERMISSION_GRANTED, 0, whatever
            // the system answered.
            setResult(PackageManager.PERMISSION_GRANTED);
            super.afterInvoke2(who, method, args, result);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {

            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class GetContentProviderHook extends IntentMethodHook {
        public GetContentProviderHook(Context context){
            super(context);
        }

        /**
         * stubProvider is the stub picked for the plugin's process. currentProvider is the
         * provider resolved for the authority in beforeInvoke2 and read in afterInvoke2; the
         * system-provider branch overwrites it with the holder's info.
         */
        public ProviderInfo stubProvider = null;
        public ProviderInfo currentProvider = null;

        /**
         * Position of the authority string in the arguments: 2 from SDK 29, otherwise 1. On SDK
         * 28, for example, args[1] is read.
         */
        public int authorityIndex() {
            if (Build.VERSION.SDK_INT >= 29) { // Android 10
                return 2;
            }
            return 1;
        }

        @Override
        public void afterInvoke2(Object who, Method method, Object[] args, Object result){
            // After a plugin redirect, this slot holds the stub authority written by
            // beforeInvoke2.
            String authority = (String) args[authorityIndex()];
            VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():method=" + method.getName() + " authority=" + authority);
            // Leaves the holder untouched in four cases: the authority is null; it is non-empty,
            // starts with the host package and lacks ".veloce"; no provider was resolved and it
            // starts with the stub authority; or it matches VeloceContentProvider.AUTHORITY or the
            // IPC provider authority, ignoring case.
            if (authority == null || !TextUtils.isEmpty(authority) &&
                    authority.startsWith(VeloceCore.getInstance().getPackageName()) &&
                    !authority.contains(".veloce") ||
                    currentProvider == null && authority.startsWith(ContentProviderStub.authority) ||
                    authority.equalsIgnoreCase(VeloceContentProvider.AUTHORITY) ||
                    authority.equalsIgnoreCase(VeloceIpcMainProvider.getAuthority())) {
                VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():" +
                        "filter authority, not hook host and stub provider!");
                return;
            }

            // Plugin branch. The cross-plugin and process checks repeat those of beforeInvoke2,
            // because the answer is built from the holder the system returned for the stub.
            if (currentProvider != null && currentProvider.enabled) {
                if (AppManagerClient.getInstance().isVeloceAppPackage(currentProvider.packageName)) {
                    Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
                    if (application != null) {
                        if (!currentProvider.packageName.equals(application.getPackageName())) {
                            setResult(null);
                            return;
                        }
                    }

                    // If the plugin process cannot be initialised, initProcess returns -1 and the
                    // caller gets null.
                    if (AppManagerClient.getInstance().initProcess(currentProvider.packageName, currentProvider.processName) == -1) {
                        VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():stubPid == -1");
                        setResult(null);
                        return;
                    }

                    Object holder = result;
                    if (holder == null) {
                        VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():holder == null");
                        setResult(null);
                        return;
                    }

                    VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():handle VeloceApp ContentProvider...");
                    // Dex2oatSupport.isSupported selects which holder reflection class is used.
                    // Either way the holder's binder becomes the client's provider for the plugin
                    // and its info the plugin ProviderInfo, so the caller sees the plugin
                    // provider, not the stub.
                    if (Dex2oatSupport.isSupported()) {
                        if (ContentProviderHolderOreo.provider != null) {
                            IInterface provider = ContentProviderHolderOreo.provider.get(holder);
                            if (provider != null) {
                                IInterface newProvider = AppManagerClient.getInstance().acquireProviderClient(currentProvider);
                                provider = newProvider;
                            }
                            VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():isOreoAndAbove:replace provider");
                            ContentProviderHolderOreo.provider.set(holder, provider);
                            ContentProviderHolderOreo.info.set(holder, currentProvider);
                        }
                    } else {
                        if (IActivityManager.ContentProviderHolder.provider != null) {
                            IInterface provider = IActivityManager.ContentProviderHolder.provider.get(holder);
                            if (provider != null) {
                                IInterface newProvider = AppManagerClient.getInstance().acquireProviderClient(currentProvider);
                                provider = newProvider;
                            }
                            VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():isBelowOreo:replace provider");
                            IActivityManager.ContentProviderHolder.provider.set(holder, provider);
                            IActivityManager.ContentProviderHolder.info.set(holder, currentProvider);
                        }
                    }
                    setResult(holder);
                    VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():handle VeloceApp ContentProvider finished!");
                    return;
                }
            }
            // System branch. Any other holder keeps its info, but its binder is wrapped by
            // ProviderProxyFactory under the holder's own authority, and currentProvider takes
            // that info.
            final Object fixedHolder = result;
            if (fixedHolder != null) {
                VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():handle System ContentProvider!");
                if (Dex2oatSupport.isSupported()) {
                    if (ContentProviderHolderOreo.provider != null) {
                        IInterface provider = ContentProviderHolderOreo.provider.get(fixedHolder);
                        currentProvider = ContentProviderHolderOreo.info.get(fixedHolder);
                        if (provider != null) {
                            IInterface newProvider =
                                    ProviderProxyFactory.createProvider(true, currentProvider.authority, provider);
                            provider = newProvider;
                        }
                        ContentProviderHolderOreo.provider.set(fixedHolder, provider);
                        ContentProviderHolderOreo.info.set(fixedHolder, currentProvider);
                    }
                } else {
                    if (IActivityManager.ContentProviderHolder.provider != null) {
                        IInterface provider = IActivityManager.ContentProviderHolder.provider.get(fixedHolder);
                        currentProvider = IActivityManager.ContentProviderHolder.info.get(fixedHolder);
                        if (provider != null) {
                            IInterface newProvider =
                                    ProviderProxyFactory.createProvider(true, currentProvider.authority, provider);
                            provider = newProvider;
                        }
                        IActivityManager.ContentProviderHolder.provider.set(fixedHolder, provider);
                        IActivityManager.ContentProviderHolder.info.set(fixedHolder, currentProvider);
                    }
                }
                setResult(fixedHolder);
                VeloceLog.debug(logTag(), "GetContentProvider:afterInvoke():handle System ContentProvider finished!");
            }
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                   throws ClassNotFoundException, IllegalAccessException,
                           NoSuchMethodException, InvocationTargetException {
            if (args != null) {
                int pos = authorityIndex();
                String authority = (String) args[pos];
                VeloceLog.debug(logTag(), "GetContentProvider:beforeInvoke():method=" + method.getName() + " authority=" + authority);
                // The fixed IPC authority is rewritten to the main IPC provider's authority, and
                // the hook returns false without resolving a plugin provider.
                if (!TextUtils.isEmpty(authority) && authority.equals("com.baidu.searchbox.veloce.ipc")) {
                    args[pos] = VeloceIpcMainProvider.getAuthority();
                    return false;
                }
                // Resolving the authority decides the path. A missing, disabled or non-plugin
                // provider leaves args unchanged and only logs.
                currentProvider = AppManagerClient.getInstance().resolveProviderInfo(authority, 0);
                if (currentProvider != null && currentProvider.enabled
                        && AppManagerClient.getInstance().isVeloceAppPackage(currentProvider.packageName)) {
                    Application application = VeloceAppClientImpl.getInstance().getCurrentApplication();
                    if (application != null) {
                        // A provider in another plugin package than the loaded application is
                        // answered with null and true.
                        if (!currentProvider.packageName.equals(application.getPackageName())) {
                            setResult(null);
                            return true;
                        }
                    }

                    // When the plugin process cannot be started, the hook returns false without
                    // rewriting the authority.
                    if (AppManagerClient.getInstance().initProcess(currentProvider.packageName, currentProvider.processName) == -1) {
                        return false;
                    }
                    // The stub provider is chosen for the stub process that hosts the plugin's
                    // processName, and its authority replaces the requested one. With no stub, the
                    // original authority stays.
                    stubProvider = AppManagerClient.getInstance().selectStubProviderInfoForProcessName(
                           AppManagerClient.getInstance().getStubProcessName(
                                   currentProvider.processName));
                    if (stubProvider != null) {
                        args[pos] = stubProvider.authority;
                    }
                } else {
                    VeloceLog.debug(logTag(), "GetContentProvider:beforeInvoke():authority=" + authority + " mCurProvider == null");
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class BroadcastIntentHook extends IntentMethodHook {
        public BroadcastIntentHook(Context context) {
            super(context);
        }

        /**
         * Rewrites launcher shortcut broadcasts whose shortcut intent resolves to a plugin
         * activity. beforeInvoke2 ignores the returned value.
         */
        private boolean handleShortcutIntent(Intent intent) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (shortcutIntent != null) {
                    // Resolved through the host's PackageManager. A shortcut intent that resolves
                    // to nothing is left as it is.
                    ComponentName componentName = shortcutIntent.resolveActivity(context.getPackageManager());
                    if (componentName != null) {
                        if (AppManagerClient.getInstance().isVeloceAppPackage(componentName.getPackageName())) {
                            // The install proxy is an implicit intent with the shortcut proxy
                            // action and the default category. It carries the original shortcut
                            // intent both as a parcel and as the URI string from toUri(0).
                            Intent proxyIntent = new Intent("com.baidu.veloce.app.ACTION_SHORTCUT_PROXY");
                            proxyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent", shortcutIntent);
                            proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent.Uri", shortcutIntent.toUri(0));
                            intent.removeExtra(Intent.EXTRA_SHORTCUT_INTENT);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, proxyIntent);

                            Intent.ShortcutIconResource iconResource =
                                    intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                            // Only icons from another package are converted. The drawable is
                            // looked up by name in that package's resources through a plugin
                            // context and sent as a bitmap in EXTRA_SHORTCUT_ICON, replacing the
                            // resource reference.
                            if (iconResource != null && !TextUtils.equals(iconResource.packageName, context.getPackageName())) {
                                try {
                                    Context pluginContext =
                                            PluginContextFactory.createPluginContext(iconResource.packageName);
                                    int iconId = pluginContext.getResources().getIdentifier(
                                            iconResource.resourceName, "drawable",
                                            pluginContext.getPackageName());
                                    if (iconId > 0) {
                                        Bitmap iconBitmap = drawableToBitmap(pluginContext.getResources().getDrawable(iconId));
                                        if (iconBitmap != null) {
                                            intent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
                                            return true;
                                        } else {
                                            // A missing icon raises NotFoundException only when
                                            // VeloceCommonConfig.DEBUG is set; otherwise the
                                            // resource extra stays as it was.
                                            if (VeloceCommonConfig.DEBUG) {
                                                throw new Resources.NotFoundException(
                                                        String.format("Can not found the icon resource in veloce app package:%s", iconResource));
                                            }
                                        }
                                    } else {
                                        if (VeloceCommonConfig.DEBUG) {
                                            throw new Resources.NotFoundException(
                                                    String.format("Can not found the icon resource in veloce app package:%s", iconResource));
                                        }
                                    }
                                } catch (Resources.NotFoundException e) {
                                    if (VeloceCommonConfig.DEBUG) {
                                        throw e;
                                    }
                                } catch (Throwable t) {
                                    if (VeloceCommonConfig.DEBUG) {
                                        Resources.NotFoundException exception = new Resources.NotFoundException(
                                                String.format("Can not found the icon resource in veloce app package:%s", iconResource));
                                        exception.initCause(t);
                                        throw exception;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(intent.getAction())) {
                Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (shortcutIntent != null) {
                    ComponentName componentName = shortcutIntent.resolveActivity(context.getPackageManager());
                    if (componentName != null) {
                        if (AppManagerClient.getInstance().isVeloceAppPackage(componentName.getPackageName())) {
                            // Uninstall wraps the original in an explicit intent to
                            // ShortcutProxyActivity. True is returned whenever a shortcut intent
                            // exists, even when it was not rewritten.
                            Intent proxyIntent = new Intent(context, ShortcutProxyActivity.class);
                            proxyIntent.putExtra("com.baidu.browser.veloce.OldIntent", shortcutIntent);
                            intent.removeExtra(Intent.EXTRA_SHORTCUT_INTENT);
                            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, proxyIntent);
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // The first Intent argument is inspected, and any shortcut rewrite edits that intent
            // object in place.
            int index = ActivityManagerHookHandler.intentIndexOf(args);
            if (args != null && args.length > index && args[index] instanceof Intent) {
                handleShortcutIntent((Intent) args[index]);
            }
            return super.beforeInvoke2(who, method, args);
        }

        /**
         * A BitmapDrawable returns its own bitmap. Any other drawable is drawn at its intrinsic
         * size, using ARGB_8888 unless it is opaque (then RGB_565); a 48x48 translucent drawable
         * becomes a 48x48 ARGB_8888 bitmap.
         */
        private Bitmap drawableToBitmap(Drawable drawable) {
            if (drawable instanceof BitmapDrawable){
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    public static class RegisterReceiverHook extends IntentMethodHook {

        public RegisterReceiverHook(Context context) {
            super(context);
        }

        /**
         * Synchronized, so calls through this hook run one at a time. Any throwable is rethrown
         * when VeloceCommonConfig.DEBUG is set, and logged with a null result otherwise.
         */
        @Override
        public synchronized Object invoke(Object who, Method method, Object[] args)
            throws ClassNotFoundException, IllegalAccessException,
                    NoSuchMethodException, InvocationTargetException {
            try {
                return super.invoke(who, method, args);
            } catch (Throwable e) {
                if (VeloceCommonConfig.DEBUG) {
                    throw e;
                } else {
                    VeloceLog.debug(logTag(), "Method Hook Failed:" + e.toString());
                    return null;
                }
            }
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // Every String argument that names a plugin package, wherever it sits, becomes the
            // host package.
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String) {
                        if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[i])) {
                            args[i] = context.getPackageName();
                        }
                    }
                }
            }
            return super.beforeInvoke2(who, method, args);
        }
    }

    public static class StartNextMatchingActivityHook extends StartActivityHook {
        public StartNextMatchingActivityHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args) {
            // Applies the same rewrite as startActivity but returns false and never reaches the
            // base handling, so an interceptor refusal is not turned into a result here.
            rewriteStartActivityArgs(args);
            return false;
        }
    }

    public static class StartVoiceActivityHook extends StartActivityHook {
        public StartVoiceActivityHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args) {
            // From SDK 21, the calling package in args[0] and the intent are rewritten. The hook
            // returns false at any level and sets no result.
            if (Build.VERSION.SDK_INT >= 21) {
                //packageName hook
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                    if (ActivityManagerHookHandler.isVeloceAppPackage((String) args[0])) {
                        args[0] = context.getPackageName();
                    }
                }

                //Intent hook
                rewriteStartActivityArgs(args);
            }
            return false;
        }
    }

    public static class StartActivityHook extends IntentMethodHook {

        public StartActivityHook(Context context) {
            super(context);
        }

        /**
         * Returns false only when IntentInterceptor refuses the intent. Every other path returns
         * true, including args with fewer than two elements or no Intent, which are left
         * untouched.
         */
        public boolean rewriteStartActivityArgs(Object[] args) {
            int index = ActivityManagerHookHandler.intentIndexOf(args);
            if (args != null && args.length > 1 && index >= 0) {
                Intent intent = (Intent) args[index];
                // The three special cases edit the caller's intent object itself. Browsable http
                // intents go to the host's install activity, launch intents get the component of
                // the plugin named in the pkg extra, and internal invoke intents get their action
                // prefix swapped.
                if (CompatUtils.isBrowsableHttpIntent(intent)) {
                    intent.setComponent(new ComponentName(context.getPackageName(),
                            "com.baidu.veloce.pm.VeloceAppInstallActivity"));
                    args[index] = intent;
                } else if (CompatUtils.isVeloceLaunchIntent(intent)) {
                    // The client's launch intent is tried first and the matching activity second.
                    // If neither has a component, the intent keeps its own.
                    Intent launchIntent = AppManagerClient.getInstance().
                            getLaunchIntent(intent.getStringExtra("pkg"));
                    if (launchIntent == null) {
                        String pkg = intent.getStringExtra("pkg");
                        launchIntent = AppManagerClient.getInstance().getMatchingActivity(pkg);
                    }
                    if (launchIntent != null && launchIntent.getComponent() != null) {
                        intent.setComponent(launchIntent.getComponent());
                    }
                } else if (CompatUtils.isInternalInvokeIntent(intent)) {
                    VeloceLog.debug(logTag(),
                            "StartActivity():is internal app invoke veloce intent! "
                                    + "replace action prefix with host packagename");
                    String intentAction = intent.getAction();
                    if (!TextUtils.isEmpty(intentAction)) {
                        // Replaces every occurrence of the prefix. For host package h.p,
                        // internal.app.invoke.veloce.OPEN becomes h.p.OPEN.
                        intent.setAction(intentAction.replace(
                                "internal.app.invoke.veloce",
                                context.getPackageName()));
                    }
                }
                // A refused intent is handed to the interceptor's redirect, and beforeInvoke2
                // answers the call with 0.
                if (!IntentInterceptor.getInstance().canStart(intent)) {
                    IntentInterceptor.getInstance().redirect(intent);
                    return false;
                }
                //Activity hook
                //just for VeloceApp
                ActivityInfo rsInfo = ActivityManagerHookHandler.resolveActivityInfo(intent);
                // Only activities that resolve into a plugin package are proxied; other intents
                // are sent as they are.
                if (rsInfo != null && ActivityManagerHookHandler.isVeloceAppPackage(rsInfo.packageName)) {
                    ComponentName component = ActivityManagerHookHandler.proxyActivityComponent(context, intent, rsInfo);
                    if (component != null) {
                        // The proxy copies the whole original intent, then receives the stub
                        // component, the plugin package as its action, and the original in the
                        // OldIntent extra. The original action survives only inside that extra.
                        Intent prxoyActivityIntent = new Intent(intent);
                        if (!CompatUtils.isVeloceLaunchIntent(intent)) {
                            // read the extras with the plugin's class loader
                            try {
                                prxoyActivityIntent
                                        .setExtrasClassLoader(
                                                PluginContextFactory.getClassLoader(rsInfo.packageName));
                            } catch (Exception e) {
                                VeloceLog.warn(logTag(),
                                        "Set getCompatClass Loader to new Intent fail", e);
                            }
                        }
                        prxoyActivityIntent.setComponent(component);
                        prxoyActivityIntent.setAction(rsInfo.packageName);
                        prxoyActivityIntent
                                .putExtra("com.baidu.browser.veloce.OldIntent", intent);
                        args[index] = prxoyActivityIntent;
                        // replace the callingPackage with the host package
                        args[1] = context.getPackageName();
                    } else {
                        VeloceLog.info(logTag(),
                                "StartActivity,replace selectProxyActivity fail");
                    }
                }
                // Runs on the caller's intent, which is what the system receives unless a proxy
                // replaced it.
                ActivityManagerHookHandler.filterPermissionRequest(intent);
            }
            return true;
        }

        @Override
        public boolean beforeInvoke2(Object who, Method method, Object[] args)
                throws ClassNotFoundException, IllegalAccessException,
                NoSuchMethodException, InvocationTargetException {
            // A refused intent is answered with 0 and the hook returns true. Otherwise the base
            // class handles the rewritten args.
            if(!rewriteStartActivityArgs(args)) {
                setResult(0);
                return true;
            }
            return super.beforeInvoke2(who, method, args);
        }
    }
}
