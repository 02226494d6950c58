package com.baidu.veloce.natives;

import android.content.Context;

import com.baidu.searchbox.veloce.common.util.TaskExecutor;
import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.util.VeloceDirs;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Compiles an installed plugin's dex before it starts: opening the APK's dex with a class loader
 * whose optimized directory is the plugin's opt directory makes ART run dex2oat there once, so
 * the plugin's process later finds it compiled (see Dex2oatSupport for the releases where it does).
 */
public class ArtDex2oatExecutor {
    private static final String TAG = "ArtDex2oatExecutor";

    /** Opens the plugin's dex on a background thread; a plugin that is not installed is skipped. */
    public static void preOptAsync(final String packageName) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                String apk = VeloceDirs.getBaseApkPath(packageName);
                if (!new File(apk).isFile()) {
                    return;
                }
                long start = System.currentTimeMillis();
                try {
                    new DexClassLoader(apk, VeloceDirs.getOptDir(packageName), null,
                            Context.class.getClassLoader());
                    VeloceLog.info(TAG, "preOpt " + packageName + " took "
                            + (System.currentTimeMillis() - start) + " ms");
                } catch (RuntimeException | LinkageError e) {
                    VeloceLog.error(TAG, "preOpt " + packageName, e);
                }
            }
        });
    }
}
