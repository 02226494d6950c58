/*
 * Keys the game's APK download by its package name. It forwards the base class's update and error
 * events to the one Callback the page has set. With no callback, events are dropped.
 */
package com.baidu.gamebox.module.cloudgame;

import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.daldato.download.api.DownloadTask;

/**
 * The download of a game's APK, as its detail page follows it.
 */
public class GameDownloadTask extends DownloadTask {

    public interface Callback {
        void onDownloadError(DownloadTask task, int errCode);

        void onDownloadUpdate(DownloadTask task, int errCode, int addition);

        void onNetworkStateChanged(DownloadTask task, boolean connected, int lastErr, int wifiManagerState);
    }

    /**
     * Public so the helpers can read the package and version straight off the task.
     */
    public final GameInfo game;
    private Callback callback;

    public GameDownloadTask(GameInfo game) {
        this.game = game;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public String getTaskKey() {
        // Matches the key GameDownloadHelper uses to find and install-check the download.
        return game.getPkgName();
    }

    @Override
    protected void onUpdate(int errCode, int addition) {
        if (callback != null) {
            callback.onDownloadUpdate(this, errCode, addition);
        }
    }

    @Override
    protected void onError(int errCode) {
        if (callback != null) {
            callback.onDownloadError(this, errCode);
        }
    }
}
