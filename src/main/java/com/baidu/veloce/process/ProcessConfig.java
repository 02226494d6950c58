package com.baidu.veloce.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.util.VeloceDirs;

import java.util.HashMap;
import java.util.Map;

/**
 * A plugin theme's window attributes, read from the installed plugin APK's resources and kept per
 * package and theme (the stub choice asks whether a plugin activity is a dialog or translucent).
 */
public class ProcessConfig {
    private static final String TAG = "ProcessConfig";
    private static ProcessConfig sInstance;

    private final Context mContext;
    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    public static class Entry {
        public TypedArray array;
    }

    private ProcessConfig(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new ProcessConfig(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    public static ProcessConfig getInstance() {
        return sInstance;
    }

    /**
     * @return the theme's values of the styleable's attributes, or null when the plugin's resources
     * can't be had
     */
    public synchronized Entry getEntry(String packageName, int theme, int[] styleable) {
        String key = packageName + "#" + theme + "#" + java.util.Arrays.hashCode(styleable);
        Entry entry = mEntries.get(key);
        if (entry != null) {
            return entry;
        }
        try {
            ApplicationInfo info = new ApplicationInfo();
            info.packageName = packageName;
            info.sourceDir = info.publicSourceDir = VeloceDirs.getBaseApkPath(packageName);
            Resources res = mContext.getPackageManager().getResourcesForApplication(info);
            Resources.Theme resTheme = res.newTheme();
            resTheme.applyStyle(theme, true);
            entry = new Entry();
            entry.array = resTheme.obtainStyledAttributes(styleable);
            mEntries.put(key, entry);
            return entry;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            VeloceLog.error(TAG, "getEntry " + packageName, e);
            return null;
        }
    }
}
