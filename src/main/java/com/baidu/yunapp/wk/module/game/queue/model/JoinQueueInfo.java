package com.baidu.yunapp.wk.module.game.queue.model;

import android.app.Activity;

import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;

import java.lang.ref.WeakReference;

/**
 * What a queue is joined with: the game, the queue as first found, what to queue for, and the
 * average ping to the server (ms, 0 when not measured); and the cloud play page that queued, while
 * it lives.
 */
public class JoinQueueInfo {

    public WKGameInfo gameInfo;
    public QueueManager.QueueInfo queueInfo;
    public QueueManager.QueuePlayInfo playInfo;
    public int pingInfo;
    private WeakReference<Activity> mPlayPage;

    public JoinQueueInfo(WKGameInfo gameInfo, QueueManager.QueueInfo queueInfo,
                         QueueManager.QueuePlayInfo playInfo) {
        this.gameInfo = gameInfo;
        this.queueInfo = queueInfo;
        this.playInfo = playInfo;
    }

    public Activity getPlayPage() {
        return mPlayPage != null ? mPlayPage.get() : null;
    }

    public void setPlayPage(Activity playPage) {
        mPlayPage = new WeakReference<>(playPage);
    }

    public int getPingInfo() {
        return pingInfo;
    }

    @Override
    public String toString() {
        return "JoinQueueInfo[ pkg = " + (gameInfo != null ? gameInfo.pkgName : null)
                + ", queueInfo = " + queueInfo + ", playInfo = " + playInfo
                + ", pingInfo = " + pingInfo + " ]";
    }
}
