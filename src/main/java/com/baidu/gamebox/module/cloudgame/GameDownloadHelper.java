/*
 * createTask links a GameDownloadTask to the download manager's record for the game's package.
 * updateProgressView copies that record's state and progress into the task and draws the button.
 * handleActionClick acts on task.status as the last updateProgressView left it, then listens to
 * the record and reports the stat.
 */
package com.baidu.gamebox.module.cloudgame;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.download.DownloadHelper;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.DxProgressBar;
import com.daldato.download.core.DownloadInfo;
import com.daldato.download.core.DownloadManager;
import com.daldato.optimizer.utils.PackageUtils;

/**
 * The detail page's download button: what it shows and what a tap does, by the state of the
 * game's APK download.
 */
public final class GameDownloadHelper {

    private GameDownloadHelper() {
    }

    public static GameDownloadTask createTask(Context context, GameInfo game) {
        GameDownloadTask task = new GameDownloadTask(game);
        task.attach(DownloadHelper.getDownloadManager(context).find(game.getPkgName()));
        return task;
    }

    public static void updateProgressView(Context context, GameDownloadTask task, DxProgressBar view) {
        DownloadInfo info = task.getInfo();
        // With no record, the task keeps its own status and progress, and the button falls to the
        // default label.
        if (info != null) {
            task.status = info.state;
            task.progress = info.getProgress();
        }
        // A finished download always shows a full bar, whatever progress was stored.
        view.setProgress(task.status == DownloadInfo.STATE_DONE ? 100 : task.progress);
        switch (task.status) {
            case DownloadInfo.STATE_PENDING:
            case DownloadInfo.STATE_RUNNING:
                // Pending shares the running label and shows the same percentage.
                view.setText(context.getString(R.string.game_download_progress, task.progress));
                break;
            case DownloadInfo.STATE_PAUSED:
                view.setText(R.string.download_action_resume);
                break;
            case DownloadInfo.STATE_FAILED:
                view.setText(R.string.game_download_retry);
                break;
            case DownloadInfo.STATE_DONE:
                // The task key is the game's package, so this checks whether the game itself is
                // installed.
                view.setText(PackageUtils.isInstalled(context, task.getTaskKey())
                        ? R.string.download_action_open : R.string.download_action_install);
                break;
            default:
                view.setText(R.string.game_download);
                break;
        }
    }

    /**
     * Starts, pauses, resumes the download, or installs or opens the game, and reports stat.
     */
    public static void handleActionClick(Activity activity, GameDownloadTask task, String stat, boolean silent) {
        DownloadManager manager = DownloadHelper.getDownloadManager(activity);
        DownloadHelper.init(activity);
        DownloadInfo info = task.getInfo();
        GameInfo game = task.game;
        // Running or pending pauses, and paused or failed resumes. Done opens the game or installs
        // it. Anything else starts a new download.
        switch (task.status) {
            case DownloadInfo.STATE_PENDING:
            case DownloadInfo.STATE_RUNNING:
                manager.pause(info);
                break;
            case DownloadInfo.STATE_PAUSED:
            case DownloadInfo.STATE_FAILED:
                manager.resume(info);
                break;
            case DownloadInfo.STATE_DONE:
                if (PackageUtils.isInstalled(activity, game.getPkgName())) {
                    PackageUtils.launchApp(activity, game.getPkgName());
                } else {
                    DownloadHelper.install(activity, info);
                }
                break;
            default:
                String url = com.baidu.gamebox.module.download.DownloadManager.getInstance(activity)
                        .getDownloadUrl(game);
                // With no URL, the method returns before the listener is added and before the stat
                // is reported.
                if (url == null) {
                    return;
                }
                // The new download is keyed by the package, with "game" as its kind, and replaces
                // info for the listener setup below.
                info = manager.start(url, game.getPkgName(), game.getName(), "game", game.getVersionName());
                break;
        }
        // The task listens to the record and is reattached to it, so its next update reflects this
        // action.
        if (info != null) {
            manager.addListener(info, task);
            task.attach(info);
        }
        // Every action except a missing URL reports the stat with the game's package.
        GameStats.report(activity, stat, game.getPkgName());
    }
}
