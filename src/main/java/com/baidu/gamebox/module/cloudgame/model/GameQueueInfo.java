package com.baidu.gamebox.module.cloudgame.model;

import org.json.JSONObject;

/**
 * The queue a device request met: whether the app's own queue is used (isPlayQueue) or the host's
 * may be (supportPlayQueue), the place in it and the expected wait (seconds).
 */
public class GameQueueInfo {
    public boolean isPlayQueue;
    public boolean supportPlayQueue;
    public int queueRanking;
    public int queueWaitTime;

    public static GameQueueInfo fromJson(JSONObject json) {
        GameQueueInfo info = new GameQueueInfo();
        info.isPlayQueue = json.optBoolean("isPlayQueue");
        info.supportPlayQueue = json.optBoolean("supportPlayQueue");
        info.queueRanking = json.optInt("queueRanking");
        info.queueWaitTime = json.optInt("queueWaitTime");
        return info;
    }
}
