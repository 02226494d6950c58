package com.baidu.yunapp.wk.module.game.queue.model;

import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;

/**
 * What a queue is joined with: the game, the queue as first found, what to queue for, and the
 * average ping to the server (ms, 0 when not measured).
 */
public class JoinQueueInfo {

    public WKGameInfo gameInfo;
    public QueueManager.QueueInfo queueInfo;
    public QueueManager.QueuePlayInfo playInfo;
    public int pingInfo;

    public JoinQueueInfo(WKGameInfo gameInfo, QueueManager.QueueInfo queueInfo,
                         QueueManager.QueuePlayInfo playInfo) {
        this.gameInfo = gameInfo;
        this.queueInfo = queueInfo;
        this.playInfo = playInfo;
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
