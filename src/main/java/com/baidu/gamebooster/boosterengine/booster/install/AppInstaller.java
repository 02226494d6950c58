package com.baidu.gamebooster.boosterengine.booster.install;

import android.content.Context;
import android.content.Intent;

import com.baidu.gamebooster.boosterengine.booster.data.bean.DownloadApp;
import com.baidu.gamebooster.boosterengine.booster.download.Downloader;
import com.baidu.gamebooster.boosterengine.booster.install.core.InstallActivity;

/**
 * Installs a downloaded game: InstallActivity takes the downloaded file's path.
 */
public class AppInstaller {

    private static AppInstaller instance;

    private final Context context;

    private AppInstaller(Context context) {
        this.context = context;
    }

    /**
     * One per process; the context of the first call is kept.
     */
    public static AppInstaller with(Context context) {
        if (instance == null) {
            instance = new AppInstaller(context.getApplicationContext());
        }
        return instance;
    }

    public void install(DownloadApp app) {
        Intent intent = new Intent(context, InstallActivity.class);
        // InstallActivity reads the path under this (empty) key.
        intent.putExtra("", Downloader.with(context).getFilePath(app));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
