/*
 * Builds and drives the loading screen shown while a cloud game either starts after a fixed delay
 * or waits in a server queue. The constructor inflates the layout and fills it with a banner, a
 * promotional suggestion and up to three recommended games. It then takes the start path or the
 * queue path, depending on whether a JoinQueueInfo was given. On the queue path, an optional ping
 * round over configured remotes stores an average latency in the JoinQueueInfo before the queue is
 * joined; GameQueueManager updates then refresh the rank text and lead to launch, error or quit
 * handling. cleanUp releases the dialogs, listeners and pending posts, and quit runs at most once.
 * The nested Timer turns active/inactive changes into delayed quit callbacks.
 */
package com.baidu.yunapp.wk.module.ad

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import core.common.utils.app.AppContextProvider

import com.baidu.gamebox.common.base.ImageDownloader
import com.baidu.gamebox.common.utils.LogHelper
import com.baidu.gamebox.common.utils.ToastUtils
import com.baidu.gamebox.module.cloudgame.model.GameInfo
import com.baidu.gamebox.module.cloudphone.WKInjector
import com.baidu.gamebox.module.queue.QueueManager
import com.baidu.yunapp.wk.R
import com.baidu.yunapp.wk.module.floating.FloatingManager
import com.baidu.yunapp.wk.module.game.DataPack
import com.baidu.yunapp.wk.module.game.HomeDataManager
import com.baidu.yunapp.wk.module.game.HomeModuleManager
import com.baidu.yunapp.wk.module.game.PermissionDialogManager
import com.baidu.yunapp.wk.module.game.fragment.item.EntranceItem
import com.baidu.yunapp.wk.module.game.fragment.item.QueueItem
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo
import com.baidu.yunapp.wk.module.game.queue.model.JoinQueueInfo
import com.baidu.yunapp.wk.module.passport.vip.VipHelper
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager
import com.baidu.yunapp.wk.net.NetConfig
import com.baidu.yunapp.wk.repoter.MtjStatsHelper
import com.baidu.yunapp.wk.ui.view.LayoutConfig
import com.baidu.yunapp.wk.utils.VibratorUtils
import com.bumptech.glide.Glide
import com.daldato.optimizer.ui.CommonDialog

import java.util.Collections

/**
 * Registers itself as a WKInjector.Callback so the host screen's resume, destroy and back events
 * reach this view; mWkInjector is dereferenced with !! in the constructor, so it must be non-null.
 */
internal class GameAdView(private val mContext: Activity?, private var mJoinQueueInfo: JoinQueueInfo?, private var gameInfo: GameInfo?, private val mWkInjector: WKInjector?) : WKInjector.Callback {
    /**
     * Created without an explicit Looper, so it posts to the constructing thread; it only carries
     * the 3000 ms start delay, which cleanUp cancels.
     */
    private val mHandler: Handler = Handler()
    private var mAdRoot: ViewGroup
    private var mIsGameLaunched: Boolean = false
    private var mCurrentShowingRank: Int = 0
    private var mCurrentShowingTime: Int = 0
    private var mQuitDialog: CommonDialog? = null
    private var mPermissionDialog: CommonDialog? = null
    private var mPermDialog: CommonDialog? = null
    /**
     * Smallest queue rank shown so far, with 0 meaning none yet; initQueueAd resets it for each
     * new queue.
     */
    private var mLastMinRank: Int = 0
    private var mQueuePkg: String? = null
    private var mPingLooper: PingLooper? = null
    private var mQueueCallback: GameQueueManager.Callback? = null
    /**
     * Set by the first quit() so later calls return at once instead of quitting the queue and
     * injector twice.
     */
    private var mQuitTriggered: Boolean = false
    private val mImageDownloader: ImageDownloader
    /**
     * Read once at construction and used for stats labels and queue text, while loadIcon reads
     * isVipUser afresh on every call.
     */
    private val mIsVipUser: Boolean
    private val mQueueAdEnabled: Boolean
    private val mQueueVipGuideEnabled: Boolean
    // Number of rewarded-ad queue speedups already used, limited to totalCount
    private var count = 0
    private val totalCount = 5

    init {
        // The response to this request arrives through the HomeModuleManager.dataResult entry
        // registered at the end of init, which reloads the icons.
        DataPack.requestModuleSettingFromTab(LayoutConfig.ModuleTab.MODULE_TAB_RECOMMEND, true)
        mAdRoot = LayoutInflater.from(mContext).inflate(R.layout.game_loading_ad, null) as ViewGroup
        mAdRoot.tag = this
        val topQuit = mAdRoot.findViewById<ImageView>(R.id.top_quit)
        mImageDownloader = ImageDownloader(mContext)
        mIsVipUser = isVipUser
        // Runs before the queue or start setup, so the banner and suggestions show at once with
        // whatever data is cached.
        loadIcon()
        val queueAd = mJoinQueueInfo != null
        mQueueAdEnabled = GameAdManager.isQueueAdEnabled(mContext, mWkInjector)
        mQueueVipGuideEnabled = GameAdManager.isQueueVipGuideEnabled(mContext, mWkInjector)
        // A non-null JoinQueueInfo means the queue path; otherwise the game starts after a fixed
        // delay.
        if (queueAd) {
            initQueueAd(mJoinQueueInfo!!)
        } else {
            initStartAd()
        }
        topQuit.setOnClickListener { showQuitDialog() }
        // Paired with removeCallback in cleanUp.
        mWkInjector!!.addCallback(this)
        // Reload the recommendations once the recommend tab data arrives
        HomeModuleManager.dataResult[LayoutConfig.tabRequest(LayoutConfig.ModuleTab.MODULE_TAB_RECOMMEND)] = {
            if (mContext != null) {
                mContext.runOnUiThread { loadIcon() }
            }
        }
    }

    fun attach(parent: ViewGroup?) {
        // A null parent, or a root that is already attached somewhere, makes this a no-op;
        // otherwise the parent's other children are removed first so only this screen shows.
        if (parent != null && mAdRoot.parent == null) {
            parent.removeAllViews()
            parent.addView(mAdRoot)
        }
    }

    override fun onResume() {
        // Reloading on resume makes the VIP state and the reward count show their current values.
        loadIcon()
        if (mContext != null) {
            FloatingManager.onActivityResumed(mContext)
        }
    }

    override fun onStart() {
        LogHelper.d(TAG, "onStart() ")
    }

    override fun onStop() {
        LogHelper.d(TAG, "onStop() ")
    }

    override fun onDestory() {
        LogHelper.d(TAG, "onDestory() ")
        // Only releases registrations; it neither leaves the queue nor calls mWkInjector.quit().
        cleanUp()
    }

    override fun onBackPressed(): Boolean {
        LogHelper.d(TAG, "onBackPressed() ")
        showQuitDialog()
        // Always consumes the back press; the quit dialog then decides between a full quit and
        // minimizing.
        return true
    }

    /**
     * Can run several times (through onAdFinished, quit and onDestory); each dialog is dismissed
     * and nulled only if it is showing.
     */
    private fun cleanUp() {
        LogHelper.d(TAG, "cleanUp()")
        if (mQuitDialog != null && mQuitDialog!!.isShowing) {
            mQuitDialog!!.dismiss()
            mQuitDialog = null
        }
        if (mPermDialog != null && mPermDialog!!.isShowing) {
            mPermDialog!!.dismiss()
            mPermDialog = null
        }
        if (mPingLooper != null) {
            mPingLooper!!.stop()
        }
        if (mWkInjector != null) {
            mWkInjector.removeCallback(this)
        }
        if (mQueueCallback != null) {
            GameQueueManager.removeCallback(mQueueCallback)
        }
        HomeModuleManager.dataResult.remove(LayoutConfig.tabRequest(LayoutConfig.ModuleTab.MODULE_TAB_RECOMMEND))
        // Drops the pending start runnable, so leaving within the first 3000 ms keeps
        // startCloudPhone from firing.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * quitQueue runs before cleanUp and the injector quit while mQueuePkg still names the queue to
     * leave.
     */
    private fun quit() {
        if (mQuitTriggered) {
            return
        }
        mQuitTriggered = true
        quitQueue()
        cleanUp()
        if (mWkInjector != null) {
            LogHelper.d(TAG, "quit() injector quit!")
            mWkInjector.quit()
        }
    }

    private fun loadGame(item: ModuleItemDetail, mIvLogoView: ImageView, mTvNameView: TextView) {
        QueueItem.itemData(item, mIvLogoView, mTvNameView)
    }

    private fun loadIcon() {
        if (gameInfo == null || mAdRoot == null) {
            return
        }
        // The id looked up from the package name selects both the game detail and the
        // recommendation list below.
        val mIdForRankList = HomeDataManager.getIdFromPKG(gameInfo!!.pkgName)
        val gameDetail = HomeDataManager.getGameInfoFromId(mIdForRankList)
        // Banner image: prefer the banner, then the cover, then the logo
        val mGameIcon: String?
        if (gameDetail?.banner != null) {
            mGameIcon = gameDetail.banner
        } else if (gameDetail?.cover != null) {
            mGameIcon = gameDetail.cover
        } else {
            mGameIcon = gameDetail?.logo
        }
        Glide.with(AppContextProvider.getAppContext())
            .load(mGameIcon)
            .placeholder(R.drawable.image_load_default_drawable)
            .error(R.drawable.image_load_default_drawable)
            .centerCrop()
            .into(mAdRoot.findViewById<View>(R.id.mIvBanner) as ImageView)

        val gbConfig = NetConfig.fetch(mContext)
        // A value of 0, which is also the default, promotes the cloud phone; any other value
        // promotes the VIP purchase.
        val recommendWay = gbConfig.optInt("queue_recommend_type", 0)
        // VIP users always get the VIP tip; other users get the rewarded-ad option when
        // CsjConfig.openAd() is true, and otherwise the configured promotion.
        if (isVipUser) {
            mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).visibility = View.GONE
            mAdRoot.findViewById<ImageView>(R.id.mSuggest).setImageResource(R.drawable.icon_vip)
            mAdRoot.findViewById<TextView>(R.id.mTvSuggestTip).setText(R.string.vip_tip)
        } else {
            mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).visibility = View.VISIBLE
            if (CsjConfig.openAd()) {
                mAdRoot.findViewById<ImageView>(R.id.mSuggest).visibility = View.INVISIBLE
                var tipWord = mAdRoot.resources.getString(R.string.queue_ad_count)
                var tipWord2 = mAdRoot.resources.getString(R.string.queue_ad_tip_count)
                // Example with totalCount 5: count 0 shows the full tip, count 2 shows a remaining
                // figure of 5 - 2 = 3, and count 5 or more shows the exhausted text.
                if (count < totalCount) {
                    if (count == 0) {
                        mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).text = tipWord2 + tipWord
                    } else {
                        mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).text = tipWord2 + "(剩余${totalCount - count}次)"
                    }
                } else {
                    mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).text = tipWord2 + "(仅限${totalCount}次，次数已用完)"
                }
                mAdRoot.findViewById<TextView>(R.id.mTvSuggestTip).setText(R.string.queue_ad_tip)
                // Each loadIcon call sets a new listener, which replaces the previous one on the
                // same view.
                mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).setOnClickListener {
                    // Each completed reward raises count, but the queue is accelerated only while
                    // count is below totalCount; the label changes only on the next loadIcon, for
                    // example in onResume.
                    CsjConfig.loadReward(null, "video_ad_swan_cloud_game") {
                        if (count < totalCount) {
                            QueueManager.getInstance(mAdRoot.context).accelerateQueue()
                        }
                        count++
                    }
                }
            } else {
                if (recommendWay == 0) {
                    mAdRoot.findViewById<ImageView>(R.id.mSuggest).setImageResource(R.drawable.icon_cloud_phone)
                    mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).setText(R.string.buy_cloud_phone)
                    mAdRoot.findViewById<TextView>(R.id.mTvSuggestTip).setText(R.string.buy_cloud_phone_tip)
                } else {
                    mAdRoot.findViewById<ImageView>(R.id.mSuggest).setImageResource(R.drawable.icon_vip)
                    mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).setText(R.string.buy_vip)
                    mAdRoot.findViewById<TextView>(R.id.mTvSuggestTip).setText(R.string.buy_vip_tip)
                }
                mAdRoot.findViewById<TextView>(R.id.mTvSuggestType).setOnClickListener {
                    if (recommendWay == 0) {
                        MtjStatsHelper.reportEvent("queue_buy_cloud_phone")
                        EntranceItem.jumCloudPhone()
                    } else {

                        MtjStatsHelper.reportEvent("queue_buy_vip")
                        VipHelper.launchVip(mContext, "game_queue")
                    }
                }
            }
        }
        // The key is the id joined with "&&&" and 133, so id 42 gives "42&&&133"; when that yields
        // nothing, the general recommendation key is tried.
        var allGames = HomeModuleManager.getAppList(mIdForRankList.toString() + "&&&" + 133)
        if (allGames == null || allGames.size == 0) allGames = HomeModuleManager.getAppList("通用游戏推荐&&&133")
        if (allGames != null) {
            // Shuffling puts the games in random order, so each load can fill the three slots
            // differently.
            Collections.shuffle(allGames)
        }

        // Up to three slots are filled; with fewer games the remaining slots keep their earlier
        // content.
        if (allGames != null && allGames.size > 0) {
            loadGame(allGames[0], mAdRoot.findViewById<View>(R.id.mIvLogo1) as ImageView, mAdRoot.findViewById<View>(R.id.mTvName1) as TextView)
        }
        if (allGames != null && allGames.size > 1) {
            loadGame(allGames[1], mAdRoot.findViewById<View>(R.id.mIvLogo2) as ImageView, mAdRoot.findViewById<View>(R.id.mTvName2) as TextView)
        }
        if (allGames != null && allGames.size > 2) {
            loadGame(allGames[2], mAdRoot.findViewById<View>(R.id.mIvLogo3) as ImageView, mAdRoot.findViewById<View>(R.id.mTvName3) as TextView)
        }
    }

    /**
     * Clamps the rank to at least 1 and never lets the shown rank rise: server ranks 10, 7, 9 are
     * shown as 10, 7, 7.
     */
    private fun handleRank(rank: Int): Int {
        var handledRank = rank
        if (handledRank <= 0) {
            handledRank = 1
        }
        // The first rank after a reset only seeds mLastMinRank and is returned unchanged.
        if (mLastMinRank <= 0) {
            mLastMinRank = handledRank
            return handledRank
        }
        if (handledRank > mLastMinRank) {
            handledRank = mLastMinRank
        } else {
            mLastMinRank = handledRank
        }
        mCurrentShowingRank = handledRank
        return handledRank
    }

    /**
     * A wait time of zero or below is shown as 1.
     */
    private fun handleWaitTime(waitTime: Int): Int {
        var handledTime = waitTime
        if (handledTime <= 0) {
            handledTime = 1
        }
        mCurrentShowingTime = handledTime
        return handledTime
    }

    private fun initQueueAd(info: JoinQueueInfo) {
        LogHelper.d(TAG, "initQueueAd() joinQueueInfo = %s", info)
        // mQueuePkg filters queue updates by package, and quitQueue and smallest use it to know
        // that a queue was joined.
        mJoinQueueInfo = info
        val mWKGameInfo = info.gameInfo
        mLastMinRank = 0
        mQueuePkg = mWKGameInfo.pkgName
        MtjStatsHelper.reportLabelEvent("game_ad_queue_enter",
                if (mIsVipUser) "vip" else "com")
        startPing(info)
    }

    private fun initStartAd() {
        LogHelper.d(TAG, "initStartAd() ")
        // After 3000 ms the cloud phone starts and onAdFinished releases this view's
        // registrations.
        mHandler.postDelayed(Runnable {
            mWkInjector!!.startCloudPhone()
            onAdFinished()
        }, 3000)
        MtjStatsHelper.reportEvent("game_ad_start_enter")
    }

    /**
     * Evaluated on every access, so it reflects the membership info held at that moment.
     */
    private val isVipUser: Boolean
        get() {
            val memberInfo = VipMemberManager.getInstance(mContext).vipMemberInfo
            return memberInfo != null && memberInfo.isVipValid
        }

    private fun startPing(joinQueueInfo: JoinQueueInfo?) {
        // Shows the bare title before ping or queue data exist.
        updateQueueText(null)
        val gbConfig = GameAdManager.fetchGameConfig(mWkInjector)

        // Pinging is on unless the config turns it off; when it is off, the queue is joined
        // without ping info.
        if (!gbConfig.optBoolean("queue_tcping_enabled", true)) {
            LogHelper.e(TAG, "startPing() disabled by config!")
            startQueue(joinQueueInfo)
            return
        }
        val remotes = gbConfig.optString("queue_tcping_list", DEF_PING_LIST)
        // Zero or negative config values fall back to 8 attempts and a 5000 ms timeout.
        var pingTimes = gbConfig.optInt("queue_tcping_times", 8)
        if (pingTimes <= 0) {
            pingTimes = 8
        }
        var pingTimeout = gbConfig.optLong("queue_tcping_timeout",
                5000)
        if (pingTimeout <= 0) {
            pingTimeout = 5000
        }
        val remoteList = PingLooper.parseRemotes(remotes)
        // If the remote list parses to nothing, the ping round is skipped and the queue is joined
        // at once.
        if (remoteList.isNotEmpty()) {
            mPingLooper = PingLooper(remoteList, pingTimes, pingTimeout,
                    object : PingLooper.Callback {
                        override fun onStart() {
                            LogHelper.d(TAG, "startPing() task started ...")
                            updateQueueText(null)
                        }

                        override fun onPing(result: PingLooper.PingResult?) {}
                        override fun onFinish(results: MutableList<out PingLooper.PingResult>?) {
                            LogHelper.d(TAG, "startPing() task finished ...")
                            val averagePing = PingLooper.calculateAveragePing(results as List<PingLooper.PingResult>?)
                            LogHelper.d(TAG, "startPing() average ping = %d ms", averagePing)
                            // An average of zero or below counts as a failed round, and pingInfo
                            // is left as it was.
                            if (averagePing > 0) {
                                joinQueueInfo!!.pingInfo = averagePing
                            } else {
                                LogHelper.e(TAG, "startPing() ping failed! see PingLooper log")
                            }
                            onPingFinished(joinQueueInfo)
                        }
                    })
            mPingLooper!!.start()
        } else {
            onPingFinished(joinQueueInfo)
        }
    }

    private fun onPingFinished(joinQueueInfo: JoinQueueInfo?) {
        startQueue(joinQueueInfo)
    }

    private fun startQueue(joinQueueInfo: JoinQueueInfo?) {
        LogHelper.d(TAG, "startQueue() joinQueueInfo = %s", joinQueueInfo)
        // If joining fails, onGameQueueError() quits and nothing further is done here.
        if (!GameQueueManager.startQueue(joinQueueInfo)) {
            onGameQueueError()
            return
        }
        // The current status is applied before the callback is registered, so a status the manager
        // already holds is not missed; statuses for other packages are ignored.
        val status = GameQueueManager.getCurrentQueueStatus()
        if (status != null) {
            if (status.gameInfo.pkgName == mQueuePkg) {
                updateQueueStatus(status)
            }
        }
        mQueueCallback = object : GameQueueManager.Callback {
            // Held per callback object so each distinct status is acted on once: updates QUEUEING,
            // QUEUEING, SUCCESS call onGameQueueSuccess a single time.
            private var mLastStatus: GameQueueInfo.Status? = null
            override fun onQueueUpdate(gameQueueInfo: GameQueueInfo?) {
                LogHelper.d(TAG, "onQueueUpdate() gameQueueInfo = $gameQueueInfo")
                val gameInfo = gameQueueInfo!!.gameInfo
                val newStatus = gameQueueInfo.status
                if (gameInfo.pkgName == mQueuePkg) {
                    // The text refreshes on every matching update, even when the status has not
                    // changed.
                    updateQueueStatus(gameQueueInfo)
                    if (mLastStatus != newStatus) {
                        if (newStatus == GameQueueInfo.Status.SUCCESS) {
                            onGameQueueSuccess(gameQueueInfo)
                        } else if (newStatus == GameQueueInfo.Status.MISSED
                                || newStatus == GameQueueInfo.Status.ERROR) {
                            onGameQueueError()
                        } else if (newStatus == GameQueueInfo.Status.QUIT) {
                            onGameQueueQuit(gameQueueInfo)
                        }
                        mLastStatus = newStatus
                    }
                }
            }
        }
        GameQueueManager.addCallback(mQueueCallback)
    }

    private fun onGameQueueError() {
        LogHelper.d(TAG, "onGameQueueError()")
        ToastUtils.toast(mContext, R.string.game_ad_queue_error_toast, 1)
        quit()
    }

    private fun onGameQueueSuccess(gameQueueInfo: GameQueueInfo?) {
        val deviceInfo = QueueManager.getInstance(mContext).deviceInfo
        // Converts milliseconds to seconds, so 95000 becomes 95; a null info gives -1, which skips
        // the stats report.
        val timeUsed = if (gameQueueInfo != null) gameQueueInfo.timeUsed / 1000 else -1
        LogHelper.d(TAG, "onGameQueueSuccess() deviceInfo = %s, timeUsed = %d ms",
                deviceInfo, timeUsed)
        if (timeUsed > 0) {
            MtjStatsHelper.reportLabelEvent("game_ad_queue_success_time",
                    if (mIsVipUser) "vip" else "com", "time_used",
                    timeUsed.toString())
        }
        // Without device info there is nothing to launch, so the error path quits; onAdFinished
        // still runs afterwards.
        if (deviceInfo != null) {
            mWkInjector!!.startQueueGame(deviceInfo)
            mIsGameLaunched = true
            var gameName: String? = null
            if (gameQueueInfo != null) {
                val gameInfo = gameQueueInfo.gameInfo
                if (gameInfo != null) {
                    gameName = gameInfo.name
                }
            }
            // The toast, vibration and permission-dialog dismissal happen only when the game has a
            // non-empty name.
            if (gameName != null && !TextUtils.isEmpty(gameName)) {
                val content = mContext!!.getString(
                        R.string.game_ad_queue_success_toast, gameName)
                ToastUtils.toast(mContext, content, 1)
                VibratorUtils.vibrateOnce(mContext, 800)
                val dialogManager = PermissionDialogManager.getInstance()
                dialogManager?.dismiss()
            }
        } else {
            onGameQueueError()
        }
        onAdFinished()
    }

    private fun onGameQueueQuit(gameQueueInfo: GameQueueInfo?) {
        val timeUsed = if (gameQueueInfo != null) gameQueueInfo.timeUsed / 1000 else -1
        LogHelper.d(TAG, "onGameQueueQuit() timeUsed = %d s", timeUsed)
        MtjStatsHelper.reportLabelEvent("game_ad_queue_quit_time",
                if (mIsVipUser) "vip" else "com", "time_used",
                timeUsed.toString())
        quit()
    }

    private fun onAdFinished() {
        LogHelper.d(TAG, "onAdFinished()")
        cleanUp()
    }

    private fun quitQueue() {
        LogHelper.d(TAG, "quitQueue()")
        // On the start path mQueuePkg stays null, so no queue is left.
        if (!TextUtils.isEmpty(mQueuePkg)) {
            GameQueueManager.quitGameQueue(mQueuePkg)
        }
    }

    private fun updateQueueStatus(gameQueueInfo: GameQueueInfo?) {
        val status = gameQueueInfo!!.status
        LogHelper.d(TAG, "updateQueueStatus() status = %s", status)
        // Any other status (MISSED, ERROR, QUIT) leaves the text unchanged; onQueueUpdate handles
        // those statuses separately.
        if (status === GameQueueInfo.Status.INIT) {
            // No place is known before the server's first answer.
            updateQueueText(null)
        } else if (status === GameQueueInfo.Status.QUEUEING) {
            updateQueueText(gameQueueInfo)
        } else if (status === GameQueueInfo.Status.SUCCESS) {
            updateQueueText(gameQueueInfo)
        }
    }

    private fun updateQueueText(gameQueueInfo: GameQueueInfo?) {
        val isVipMember = mIsVipUser
        LogHelper.d(TAG, "updateQueueText() isVipMember? %b, gameQueueInfo = %s",
                isVipMember, gameQueueInfo)
        var title = gameInfo?.name + "排队中，"
        var rank = -1
        var time = -1
        if (gameQueueInfo != null) {
            rank = handleRank(gameQueueInfo.queueRank)
        }
        if (gameQueueInfo != null) {
            time = handleWaitTime(gameQueueInfo.queueWaitTime)
        }
        // Formatted from the clamped wait time, or from -1 when no queue info is known.
        val waitingTime = QueueManager.getInstance(mContext).getWaitingTime(time)

        // Both values are non-negative only when queue info was given, since the handle functions
        // return at least 1.
        if (rank >= 0 && time >= 0) {
            var subTip: String? = null
            // A VIP user with a wait of 1 or less gets the approaching message, which shows only
            // the rank.
            if (isVipMember && time <= 1) {
                if (mContext != null) {
                    subTip = mContext.getString(
                            R.string.game_ad_bottom_tip_queue_vip_approaching,
                            rank.toString())
                }
            } else {
                if (mContext != null) {
                    subTip = mContext.getString(
                            R.string.game_ad_bottom_tip_queue,
                            rank.toString(), waitingTime)
                }
            }
            title += subTip
        } else {
            // Without queue info, the not-started suffix appears only while the ping round runs;
            // otherwise the title stands alone.
            if (mPingLooper != null && mPingLooper!!.isRunning) {
                var subTip: String? = null
                if (mContext != null) {
                    subTip = mContext.getString(R.string.game_ad_bottom_tip_queue_not_started)
                }
                title += subTip
            }
        }
        val tip = mAdRoot.findViewById<TextView>(R.id.mTvQueueTip)
        tip.text = title
    }

    /**
     * Returns early if the dialog is already showing; OK quits fully and cancel calls smallest.
     */
    private fun showQuitDialog() {
        if (mQuitDialog != null && mQuitDialog!!.isShowing) {
            return
        }
        mQuitDialog = CommonDialog(mContext)
        mQuitDialog!!.setCanceledOnTouchOutside(true)
        mQuitDialog!!.setCancelable(true)
        mQuitDialog!!.setTitle(R.string.game_ad_quit_dialog_title)
        mQuitDialog!!.setMessage(R.string.game_ad_quit_dialog_content)
        mQuitDialog!!.setOkBtn(R.string.game_ad_quit_dialog_ok) { userQuit() }
        mQuitDialog!!.setCancelBtn(R.string.game_ad_quit_dialog_cancel) { smallest() }
        mQuitDialog!!.show()
    }

    private fun userQuit() {
        MtjStatsHelper.reportLabelEvent("game_ad_queue_user_quit",
                if (mIsVipUser) "vip" else "com")
        quit()
    }

    /**
     * Acts only in queue mode: without overlay permission it asks for permission through a
     * two-step dialog, and with it it enables the queue bar and closes the screen through the
     * injector without leaving the queue.
     */
    private fun smallest() {

        if (!TextUtils.isEmpty(mQueuePkg)) {
            if (!FloatingManager.checkPermission(mContext)) {
                if (mContext != null) {
                    if (PermissionDialogManager.getInstance() != null) {
                        PermissionDialogManager.getInstance()?.showPermissionDialog(mContext, 2,
                                object : PermissionDialogManager.DialogClick {
                                    override fun onClickRight(which: Int) {
                                        // The right button of the shared dialog leads to this
                                        // view's own permission dialog for the queued package.
                                        showPermissionDialog(mQueuePkg)
                                    }

                                    override fun onClickLeft(which: Int) {}
                                })
                    }
                }
            } else {
                if (mWkInjector != null) {
                    LogHelper.d(TAG, "quit() injector quit!")
                    GameQueueManager.setQueueBarEnabled(true)
                    mWkInjector.quit()
                }
            }
        }
    }

    /**
     * Any dialog already showing is replaced; the OK button requests overlay permission, and the
     * queue bar is enabled only if it is granted.
     */
    private fun showPermissionDialog(launchPkg: String?) {
        if (mPermDialog != null && mPermDialog!!.isShowing) {
            mPermDialog!!.dismiss()
            mPermDialog = null
        }
        mPermDialog = CommonDialog(mContext)
        mPermDialog!!.setTitle(R.string.gb_hint_dialog_title)
        mPermDialog!!.setMessage(R.string.game_queue_permission_msg)
        mPermDialog!!.setOkBtn(R.string.game_queue_permission_ok) {
            FloatingManager.requestPermission(mContext,
                    object : FloatingManager.PermCallback {
                        override fun onPermFinished(granted: Boolean) {
                            if (granted) {
                                GameQueueManager.setQueueBarEnabled(true)
                            }
                        }
                    })
            MtjStatsHelper.reportEvent("gqp_pdco", launchPkg)
        }
        mPermDialog!!.setCancelBtn(R.string.game_queue_permission_cancel, null)
        mPermDialog!!.setOnCancelListener {
            MtjStatsHelper.reportEvent("gqp_pdcc", launchPkg)
        }
        mPermDialog!!.setCanceledOnTouchOutside(false)
        mPermDialog!!.show()
        // The show, confirm and cancel events each report the package that launched the dialog.
        MtjStatsHelper.reportEvent("gqp_pds", launchPkg)
    }

    /**
     * Acts only on changes between active and inactive, starting from active, and reports them
     * through CallBack.
     */
    class Timer(private val mDefInActiveInterval: Long, private var mCallback: CallBack?) {
        private val mQuitAction: Runnable
        private var mLastState: Boolean = false

        init {
            mLastState = true
            mQuitAction = Runnable {
                if (mCallback != null) {
                    mCallback!!.onQuit()
                }
            }
        }

        /**
         * Clearing the callback turns a quit action that is already running into a no-op, and
         * removing the post stops a pending one.
         */
        fun stop() {
            mCallback = null
            AppContextProvider.removeCallbacks(mQuitAction)
        }

        fun setState(active: Boolean) {
            setState(active, mDefInActiveInterval)
        }

        /**
         * Going from active to inactive schedules onQuit after the interval, with negative values
         * clamped to 0; going back to active cancels it and calls onFinishInactive. Repeating the
         * same state does nothing.
         */
        fun setState(active: Boolean, inactiveInterval: Long) {
            var active = active
            try {
                if (active && !mLastState) {
                    AppContextProvider.removeCallbacks(mQuitAction)
                    if (mCallback != null) {
                        mCallback!!.onFinishInactive()
                    }
                } else if (!active && mLastState) {
                    var realInactiveInterval = inactiveInterval
                    if (realInactiveInterval < 0) {
                        realInactiveInterval = 0
                    }
                    AppContextProvider.removeCallbacks(mQuitAction)
                    if (mCallback != null) {
                        mCallback!!.onBeginInactive(realInactiveInterval)
                    }
                    AppContextProvider.postDelayed(mQuitAction, realInactiveInterval)
                }
            } finally {
                // Runs in finally, so the new state is recorded even if a callback throws.
                mLastState = active
            }
        }

        interface CallBack {
            fun onBeginInactive(interval: Long)

            fun onFinishInactive()

            fun onQuit()
        }
    }

    companion object {
        /**
         * Comma-separated host:port entries, used when the config has no queue_tcping_list.
         */
        private val DEF_PING_LIST = "node1.queue.example:9610," +
                "node2.queue.example:9605," +
                "node3.queue.example:9610," +
                "node4.queue.example:9605"
        /**
         * 30 * 1000 gives 30000 ms, that is 30 seconds.
         */
        private val DEF_AD_INACTIVE_TIMEOUT = (30 * 1000).toLong()
        private val TAG = "GameAdView"
    }
}
