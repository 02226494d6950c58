package com.baidu.yunapp.wk.module.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.baidu.gamebox.api.handler.GameAdHandler
import com.baidu.gamebox.api.handler.GameQueueHandler
import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.gamebox.module.cloudgame.model.GameInfo
import com.baidu.gamebox.module.cloudphone.WKInjector
import com.baidu.gamebox.module.queue.QueueManager
import com.baidu.yunapp.wk.module.game.WKGameManager
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager
import com.baidu.yunapp.wk.module.game.queue.model.JoinQueueInfo
import com.baidu.yunapp.wk.net.NetConfig

import core.common.utils.app.AppContextProvider
import org.json.JSONObject

/**
 * The app's ads and queue in a cloud game session (the gamebox's GameAdHandler and
 * GameQueueHandler): when no device is free, the queue overlay (GameAdView in queue mode) takes the
 * session's loading area, joins the queue and starts the game when the turn comes; without the
 * overlay the game waits in the queue in the background, shown by the floating queue bar. Either
 * way the queue page (GameQueueActivity) gets the queue's join info. With a free device, the start
 * ad (GameAdView without a queue) shows before play. The
 * switches come from the cloud config: "queue_ad_switch" (the overlay, on by default) and
 * "queue_vip_guide_switch" (its VIP offer).
 */
object GameAdManager : GameAdHandler, GameQueueHandler {
    private const val TAG = "GameAdManager"

    /**
     * @return the cloud config that the overlay reads (ping nodes, recommendations)
     */
    fun fetchGameConfig(injector: WKInjector?): JSONObject = NetConfig.fetch(AppContextProvider.getAppContext())

    fun isQueueAdEnabled(context: Context?, injector: WKInjector?): Boolean =
            fetchGameConfig(injector).optBoolean("queue_ad_switch", true)

    fun isQueueVipGuideEnabled(context: Context?, injector: WKInjector?): Boolean =
            fetchGameConfig(injector).optBoolean("queue_vip_guide_switch", true)

    override fun handleQueueAd(activity: Activity, queueInfo: QueueManager.QueueInfo,
                               queuePlayInfo: QueueManager.QueuePlayInfo, parent: ViewGroup,
                               injector: WKInjector): Boolean {
        val gameInfo = queuePlayInfo.gameInfo
        val wkGameInfo = WKGameManager.getInstance(activity).getWKGameInfo(gameInfo.pkgName)
        if (wkGameInfo == null || !isQueueAdEnabled(activity, injector)) {
            LogHelper.d(TAG, "handleQueueAd() no overlay for %s", gameInfo.pkgName)
            return false
        }
        val joinQueueInfo = JoinQueueInfo(wkGameInfo, queueInfo, queuePlayInfo)
        joinQueueInfo.setPlayPage(activity)
        GameQueueManager.setJoinQueueInfo(joinQueueInfo)
        activity.runOnUiThread {
            GameAdView(activity, joinQueueInfo, gameInfo, injector).attach(parent)
        }
        return true
    }

    override fun handleGameQueue(activity: Activity, queueInfo: QueueManager.QueueInfo,
                                 queuePlayInfo: QueueManager.QueuePlayInfo) {
        val wkGameInfo = WKGameManager.getInstance(activity).getWKGameInfo(queuePlayInfo.gameInfo.pkgName)
        activity.runOnUiThread {
            val joinQueueInfo = wkGameInfo?.let { JoinQueueInfo(it, queueInfo, queuePlayInfo) }
            joinQueueInfo?.setPlayPage(activity)
            GameQueueManager.setJoinQueueInfo(joinQueueInfo)
            if (joinQueueInfo != null && GameQueueManager.startQueue(joinQueueInfo)) {
                GameQueueManager.setQueueBarEnabled(true)
            }
            activity.finish()
        }
    }

    /**
     * The start ad (GameAdView without a queue) takes the session's loading area; it starts the
     * cloud phone through the injector after its wait.
     */
    override fun handleStartAd(activity: Activity, parent: ViewGroup, gameInfo: GameInfo,
                               injector: WKInjector): Boolean {
        activity.runOnUiThread {
            GameAdView(activity, null, gameInfo, injector).attach(parent)
        }
        return true
    }
}
