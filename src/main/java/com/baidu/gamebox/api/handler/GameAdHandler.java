package com.baidu.gamebox.api.handler;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.WKInjector;
import com.baidu.gamebox.module.queue.QueueManager;

/**
 * The host's ads in a session: the queue overlay and the start ad, shown in the session's
 * loading area. Each returns true when the host took over (it then goes on through the injector).
 */
public interface GameAdHandler {
    boolean handleQueueAd(Activity activity, QueueManager.QueueInfo queueInfo,
                          QueueManager.QueuePlayInfo queuePlayInfo, ViewGroup parent,
                          WKInjector injector);

    boolean handleStartAd(Activity activity, ViewGroup parent, GameInfo gameInfo, WKInjector injector);
}
