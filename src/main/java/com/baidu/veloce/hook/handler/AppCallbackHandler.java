package com.baidu.veloce.hook.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.core.DexInjector;
import com.baidu.veloce.util.VeloceDirs;
import com.baidu.veloce.util.reflect.ReflectUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The callback that AppCallbackHook puts on ActivityThread's main handler (mH). The launch of a
 * stub activity is pointed at the plugin activity that its intent carries (OldInfo): the intent's
 * component becomes the plugin's class, which the process's class loader finds once the plugin's
 * APK is injected into it. The intent keeps its extras (OldIntent, OldInfo, NewInfo) for
 * VeloceAppInstrumentation. Each message then goes on to the callback that was there before, or
 * to mH itself.
 */
public class AppCallbackHandler implements Handler.Callback {
    /** ActivityThread.H's launch before P, and the client transaction that carries it from P. */
    private static final int LAUNCH_ACTIVITY = 100;
    private static final int EXECUTE_TRANSACTION = 159;

    /** The plugin packages whose APK this process's class loader already holds. */
    private static final Set<String> INJECTED = new HashSet<>();

    public final Context context;
    public final Handler handler;
    public final Handler.Callback origin;
    public boolean enabled = true;

    public AppCallbackHandler(Context context, Handler handler, Handler.Callback origin) {
        this.context = context;
        this.handler = handler;
        this.origin = origin;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (enabled && msg.obj != null) {
            try {
                if (msg.what == LAUNCH_ACTIVITY) {
                    pointAtPlugin(valueOf(msg.obj, "intent"));
                } else if (msg.what == EXECUTE_TRANSACTION) {
                    // From V the items stand in mTransactionItems, and the callbacks are a copy.
                    Object items = valueOf(msg.obj, "mTransactionItems");
                    launchItems(items != null ? items : valueOf(msg.obj, "mActivityCallbacks"));
                }
            } catch (Exception e) {
                VeloceLog.error("AppCallbackHandler", "handleMessage", e);
            }
        }
        return origin != null && origin.handleMessage(msg);
    }

    private void launchItems(Object items) throws IllegalAccessException {
        if (items instanceof List) {
            for (Object item : (List<?>) items) {
                if (item != null && item.getClass().getName().endsWith(".LaunchActivityItem")) {
                    pointAtPlugin(valueOf(item, "mIntent"));
                }
            }
        }
    }

    private void pointAtPlugin(Object value) {
        if (!(value instanceof Intent)) {
            return;
        }
        Intent intent = (Intent) value;
        intent.setExtrasClassLoader(context.getClassLoader());
        ActivityInfo plugin = intent.getParcelableExtra("com.baidu.browser.veloce.OldInfo");
        if (plugin == null) {
            return;
        }
        synchronized (INJECTED) {
            if (INJECTED.add(plugin.packageName)) {
                DexInjector.injectDexFiles(context.getClassLoader(),
                        new File(VeloceDirs.getOptDir(plugin.packageName)),
                        Collections.singletonList(new File(VeloceDirs.getBaseApkPath(plugin.packageName))));
            }
        }
        intent.setComponent(new ComponentName(plugin.packageName, plugin.name));
    }

    private static Object valueOf(Object target, String name) throws IllegalAccessException {
        Field field = ReflectUtils.getField(target, name);
        return field != null ? field.get(target) : null;
    }
}
