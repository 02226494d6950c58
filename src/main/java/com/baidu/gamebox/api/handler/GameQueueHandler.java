package com.baidu.gamebox.api.handler;

import android.app.Activity;

import com.baidu.gamebox.module.queue.QueueManager;

/**
 * The host's own queue for a game that got no device.
 */
public interface GameQueueHandler {
    void handleGameQueue(Activity activity, QueueManager.QueueInfo queueInfo,
                         QueueManager.QueuePlayInfo queuePlayInfo);
}
