/*
 * Keeps one shared catalog of games keyed by package name, game groups keyed by id, a play log for
 * each package and the set of packages ever played, and it starts games. loadData fetches groups
 * on a background task and drops Veloce games that cannot run. It then rebuilds the recent-play
 * group 0 from the stored logs and reports the result to registered listeners; loadDataY fetches
 * the newer list format and passes it to HomeDataManager. Game sessions call back through the
 * GamePlayHandler methods, which update the logs, save them as JSON through WKAppConfigMgr and
 * notify listeners. playGame chooses between a Veloce launch, a local install, a won queue slot
 * and the cloud GameManager path.
 */
package com.baidu.yunapp.wk.module.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import core.manager.appinfo.model.LocalAppInfo;

import com.baidu.gamebox.api.GameBoxManager;
import com.baidu.gamebox.api.handler.GamePlayHandler;
import com.baidu.gamebox.common.utils.ContextUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.base.WKAppConfigMgr;
import com.baidu.yunapp.wk.module.ad.GameAdManager;
import com.baidu.yunapp.wk.module.game.model.Game;
import com.baidu.yunapp.wk.module.game.model.GameGlobalConfig;
import com.baidu.yunapp.wk.module.game.model.GameLog;
import com.baidu.yunapp.wk.module.game.model.Group;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.game.queue.GameQueueManager;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo;
import com.baidu.yunapp.wk.module.minigame.MiniGameManager;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.daldato.optimizer.appinfo.AppManager;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.NetworkUtils;
import com.daldato.optimizer.utils.PackageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 游戏管理
 * <p>
 * It is also the host's GamePlayHandler of the cloud game session: a session tells it that it
 * opened (the page a next game closes), that play started and that it ended (the play log); and it
 * hands the session the app's GameAdHandler and GameQueueHandler (GameAdManager).
 */
public class WKGameManager implements GamePlayHandler {
    public static final String TAG = "WKGameManager";
    public Context mContext;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile WKGameManager sInstance;
    /**
     * Keyed by package name. updateHistroyGroup clears and refills it from every group, and
     * oleGamInfoFix can then add or replace entries.
     */
    public Map<String, WKGameInfo> mGameInfos = new ConcurrentHashMap<>();
    /**
     * Group id 0 is the recent-play history group, which updateHistroyGroup rebuilds and
     * updateGameLog extends.
     */
    public Map<Integer, Group> mGroupInfos = new ConcurrentHashMap<>();
    /**
     * One GameLog per package. persistGameLog saves this map as JSON and loadGameLog replaces its
     * contents from storage.
     */
    public Map<String, GameLog> mGameLogs = new ConcurrentHashMap<>();
    /**
     * Written from the loadData background task and read through getGlobalConfig, so it is
     * volatile. It falls back to DEFAULT whenever a response carries no global config.
     */
    public volatile GameGlobalConfig mGlobalConfig = GameGlobalConfig.DEFAULT;

    // 已经玩过的游戏包名列表
    public Set<String> mPlayedGamePkg = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Listeners are held weakly, so one that has been garbage-collected is dropped on the next
     * notifyDataChange. Every access synchronizes on this list.
     */
    public List<WeakReference<DataChangeListener>> mListeners = new ArrayList<>();
    public static final boolean DEBUG = false;

    /**
     * Action codes passed to DataChangeListener.onDataChange.
     */
    public static final int DATA_CHANGE_REFRESH_SUCCESS = 1;
    public static final int DATA_CHANGE_REFRESH_FAILED = 2;
    public static final int DATA_CHANGE_REFRESH_EMPTY_DATA = 3;
    public static final int DATA_CHANGE_UPDATE_HISTORY = 4;

    /**
     * Page passed to the last onGameEnter call, held weakly so a finished activity can still be
     * collected. quitLastPlay closes it before a new cloud game starts.
     */
    public WeakReference<Activity> mLastCloudPlayPage;

    // 处理新数据
    public WKGameRequest.WKGameConfigY newGames;

    public interface DataChangeListener {

        /**
         * 数据更新通知
         */
        void onDataChange(int action);
    }

    /**
     * Only the first call's context is used; it is reduced to the application context in the
     * constructor, and later contexts are ignored.
     */
    public static WKGameManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WKGameManager.class) {
                if (sInstance == null) {
                    sInstance = new WKGameManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Creating the manager wires the game box callbacks: this object handles play events and
     * GameAdManager.INSTANCE handles ads and queueing.
     */
    public WKGameManager(Context context) {
        mContext = ContextUtils.getApp(context);
        GameBoxManager.setGamePlayHandler(this);
        GameBoxManager.setGameAdHandler(GameAdManager.INSTANCE);
        GameBoxManager.setGameQueueHandler(GameAdManager.INSTANCE);
    }

    @Override
    public boolean isPhonePermEnabled(Activity activity, String pkg) {
        return false;
    }

    @Override
    public void onGameEnter(Activity activity, String pkg) {
        // The second argument is the package name, which notifyCloudGameEnter only logs under its
        // from parameter.
        notifyCloudGameEnter(activity, pkg);
    }

    @Override
    public void onGamePlayed(String pkg) {
        // A launch counts as a play with playTime -1, so the count rises but no time is added.
        notifyGameLaunch(pkg);
    }

    @Override
    public boolean onGameUserQuit(Activity activity, String pkg, boolean playSuccessed) {
        return false;
    }

    @Override
    public void onGameDestory(String pkg, boolean playSuccessed, long playTime) {
        // playTime arrives in milliseconds; updateGameLog converts it to whole seconds.
        notifyCloudGameStop(pkg, playSuccessed, playTime);
    }

    /**
     * 删除不支持的游戏信息
     *
     * @param games 所有游戏
     */
    private void filterGames(Map<Integer, Group> games) {
        // filter those games that not match the requirements
        for (Group group : games.values()) {
            if (group != null) {
                // Works on each group's list in place. Only Veloce entries can be removed: those
                // that fail isValidVeloceGame, or all of them when MiniGameManager is unavailable.
                // The iterator's remove avoids a ConcurrentModificationException, and null entries
                // and non-Veloce games are kept.
                Iterator<WKGameInfo> it = group.gameInfos.iterator();
                while (it.hasNext()) {
                    WKGameInfo info = it.next();
                    if (info != null) {
                        if (info.isVeloce()) {
                            if (!info.isValidVeloceGame()) {
                                LogHelper.e(TAG, "filterGames() reason = %s, game = %s",
                                        "Veloce unsupported", info);
                                it.remove();
                            } else if (!MiniGameManager.isAvailable()) {
                                LogHelper.e(TAG, "filterGames() reason = %s, game = %s",
                                        "ROM unsupported", info);
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 从持久化存储加载GameLog
     */
    private void loadGameLog() {
        String gameLogJson = WKAppConfigMgr.getGameLog(mContext);
        // Clearing first means logs missing from storage do not survive a reload.
        mGameLogs.clear();
        if (!TextUtils.isEmpty(gameLogJson)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic Map<String, GameLog> type, which Gson cannot recover
            // from a Class object.
            Map<String, GameLog> gameLogMap = gson.fromJson(gameLogJson,
                    new TypeToken<Map<String, GameLog>>() {
                    }.getType());
            mGameLogs.putAll(gameLogMap);
        }

        // load played game pkg
        String playedGamePkg = WKAppConfigMgr.getPlayedGameList(mContext);
        if (!TextUtils.isEmpty(playedGamePkg)) {
            Gson gson = new Gson();
            String[] pkgList = gson.fromJson(playedGamePkg, String[].class);
            // The played set is only added to and never cleared here, so repeated loads keep the
            // union of stored and in-memory packages.
            mPlayedGamePkg.addAll(Arrays.asList(pkgList));
        }
    }

    /**
     * 通知监听者，并移除已被回收的监听者
     */
    private void notifyDataChange(int action) {
        synchronized (mListeners) {
            // The index advances only when no entry was removed. Example: with [dead A, live B], A
            // is removed and B moves to index 0, where it is checked next. Listeners run on the
            // caller's thread while the list lock is held, which is a pool thread when called from
            // loadData.
            for (int i = 0; i < mListeners.size(); ) {
                WeakReference<DataChangeListener> ref = mListeners.get(i);
                DataChangeListener obs = ref.get();
                if (obs == null) {
                    mListeners.remove(i);
                    continue;
                }
                obs.onDataChange(action);
                i++;
            }
        }
    }

    public Comparator<WKGameInfo> mHistoryComparator = new Comparator<WKGameInfo>() {
        @Override
        public int compare(WKGameInfo game1,
                           WKGameInfo game2) {
            // Sorts by descending play count. Example: counts 3 and 5 give 5 - 3 = 2 > 0, so the
            // game with 5 plays comes first; equal counts keep their order because
            // Collections.sort is stable.
            return game2.gameLog.count - game1.gameLog.count;
        }

    };

    public List<Integer> mHistory = new ArrayList<>();

    // 处理历史数据
    private void oleGamInfoFix() {

        // Turns each GameDetail of the newer response into a WKGameInfo keyed by package. A new
        // object replaces any entry with the same package, so loadDataY must call this after
        // updateHistroyGroup, which clears mGameInfos.
        if (newGames != null && newGames.games != null && newGames.games.getApps() != null) {
            for (Game.GameDetail game : newGames.games.getApps()
            ) {
                WKGameInfo info = new WKGameInfo();
                info.logoUrl = game.getLogo();
                info.coverUrl = game.getCover();
                info.summary = game.getIntro();
                info.name = game.getName();
                info.pkgName = game.getPkg();
                // Comma-separated tags become a list, for example "rpg,card" becomes [rpg, card].
                info.tags = Arrays.asList(game.getTags().split(","));
                info.isVeloce = game.isQuick();
                info.enableQueue = game.isEnableQueue();
                info.veloceRomVersion = game.getQuickRom();
                info.veloceVersion = game.getQuickVersion();
                // A score that does not parse leaves rate at its default.
                try {
                    info.rate = Float.parseFloat(game.getScore());
                } catch (Throwable ignored) {
                }
                info.updateTime = game.getUpdateTime();
                info.apkUrl = game.getDownloadUrl();
                info.accountEnable = game.isAccountEnable();
                info.sensorSwitch = game.isSensorSwitch();
                mGameInfos.put(game.getPkg(), info);

            }
        }
    }


    /**
     * 组装GameLog数据为JSON并持久化存储
     */
    private void persistGameLog() {
        // save gameLog
        Map<String, GameLog> gameLogMap = mGameLogs;
        // The whole log map is written as one JSON object, which loadGameLog reads back into a
        // Map.
        Gson gson = new Gson();
        String gameLogStr = gson.toJson(gameLogMap);
        WKAppConfigMgr.setGameLog(mContext, gameLogStr);

        // save played game pkg
        Set<String> pkgList = new HashSet<>(mPlayedGamePkg);
        Gson gson2 = new Gson();
        String pkgListStr = gson2.toJson(pkgList);
        WKAppConfigMgr.setPlayedGameList(mContext, pkgListStr);

    }

    /**
     * 关闭之前游玩的界面
     */
    private void quitLastPlay() {
        if (mLastCloudPlayPage != null) {
            Activity activity = mLastCloudPlayPage.get();
            // Pages that are already finishing are left alone.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }


    /**
     * 更新GameLog
     *
     * @param pkg      包名
     * @param playTime 耗时 <0 表示启动
     */
    private void updateGameLog(String pkg, long playTime) {
        // A package with no log gets one only if it is in mGameInfos. Otherwise the method returns
        // before the played set, counters or storage change.
        GameLog log = mGameLogs.get(pkg);
        if (log == null) {
            log = new GameLog();
            WKGameInfo info = mGameInfos.get(pkg);
            if (info == null) { // 本次更新可能不包括游戏
                // 只记录拉取游戏列表接口中返回的游戏
                return;
            }

            //设置最近游戏
            info.gameLog = log;
            Group group = mGroupInfos.get(0);
            if (group != null) {
                if (group.gameInfos == null) {
                    group.gameInfos = new ArrayList<>();
                }
                // indexOf uses WKGameInfo.equals. A matching entry already in group 0 gets the new
                // log; otherwise the game is appended.
                int index = group.gameInfos.indexOf(info);
                if (index >= 0) {
                    group.gameInfos.get(index).gameLog = log;
                } else {
                    group.gameInfos.add(info);
                }

                // Sorting happens before count++ further down, so a newly added game sorts as 0
                // plays and lands after games with one or more plays.
                Collections.sort(group.gameInfos, mHistoryComparator);
            }
        }


        mPlayedGamePkg.add(pkg);
        // 游戏启动累加次数
        WKAppConfigMgr.incPlayCount(mContext);

        log.pkg = pkg;
        // 游戏结束
        if (playTime > 0) {
            // 记录游戏耗时
            WKAppConfigMgr.incPlayTotalTime(mContext, playTime / 1000);
            log.playTime += playTime / 1000;
        }
        // Incremented on both launch and stop calls.
        log.count++;
        log.lastPlayTime = System.currentTimeMillis();
        mGameLogs.put(pkg, log);

        // Storage is rewritten on every update so counts survive a restart.
        persistGameLog();
    }

    private void updateHistroyGroup() {
        // Builds a fresh group 0 from the stored logs and the groups now in mGroupInfos, then puts
        // it in place of any earlier group 0.
        Group group = new Group();
        group.groupId = 0;
        group.gameInfos = new ArrayList<>();
        group.groupName = mContext.getResources().getString(R.string.my_game_title);
        // mGameInfos is rebuilt from the groups below, so packages that are in no group disappear
        // from it.
        mGameInfos.clear();
        loadGameLog();
        for (Integer key : mGroupInfos.keySet()
        ) {
            if (mGroupInfos.get(key).isEmpty()) {
                continue;
            }

            for (WKGameInfo info : mGroupInfos.get(key).gameInfos
            ) {
                GameLog log = mGameLogs.get(info.pkgName);
                // 保留一周内历史数据
                if (log != null && (System.currentTimeMillis() - log.lastPlayTime) < 1000 * 60 * 60 * 24 * 7) {
                    info.gameLog = log;

                    // contains stops a game that appears in several groups, including an earlier
                    // group 0, from being added twice.
                    if (!group.gameInfos.contains(info)) {
                        group.gameInfos.add(info);
                    }
                } else {
                    mGameLogs.remove(info.pkgName);
                }

                mGameInfos.put(info.pkgName, info);
            }

        }

        Collections.sort(group.gameInfos, mHistoryComparator);
        mGroupInfos.put(group.groupId, group);

        // Saves the pruned log map.
        persistGameLog();
    }

    /**
     * 获取所有游戏
     *
     * @return 所有游戏
     */
    public Map<String, WKGameInfo> getAllGames() {
        // Returns a copy, so callers cannot change the catalog through it.
        return new HashMap<>(mGameInfos);
    }

    /**
     * 获取全部分组信息
     *
     * @return 包含全部游戏信息
     */
    public Map<Integer, Group> getAllGroupInfo() {
        // Unlike getAllGames, this returns the live map itself.
        return mGroupInfos;
    }

    /**
     * 获取某一组游戏信息
     *
     * @param groupId 分组ID
     * @return 分组信息
     */
    public Group getGroupInfo(int groupId) {
        return mGroupInfos.get(groupId);
    }

    public GameGlobalConfig getGlobalConfig() {
        return mGlobalConfig;
    }

    /**
     * 获取{@link GameLog}信息
     *
     * @param pkgName 包名
     * @return {@link GameLog}
     */
    public GameLog getGameLog(String pkgName) {
        return mGameLogs.get(pkgName);
    }

    public int getPlayedGameSize() {
        return mPlayedGamePkg.size();
    }

    /**
     * 获取VIP游戏的免费时间，默认为3600秒
     *
     * @param isNormalVip 需要获取普通游戏手机费时间
     * @return 免费时间，单位：秒
     */
    public long getVipFreeTime(boolean isNormalVip) {
        // Default 3600 s. For normal VIP the vip_normal_freetime key is tried with that result as
        // fallback. Example: vip_freetime=1800 and no vip_normal_freetime gives 1800 for both.
        long freetime = NetConfig.fetch(mContext).optLong("vip_freetime",
                60 * 60);
        if (isNormalVip)
            freetime = NetConfig.fetch(mContext).optLong("vip_normal_freetime",
                    freetime);
        LogHelper.d(TAG, "getVipFreeTime() isNormalVip? %b, time = %d", isNormalVip, freetime);
        return freetime;
    }

    /**
     * 获取游戏信息
     *
     * @param pkg 包名
     * @return 游戏信息
     */
    public WKGameInfo getWKGameInfo(String pkg) {
        return mGameInfos.get(pkg);
    }

    public GameLog getWkGameLog(String pkg) {
        return mGameLogs.get(pkg);
    }


    /**
     * 如有排队中的游戏则退出排队
     */
    public void hasQueueGame() {
        // Leaves the queue only when the current status is QUEUEING.
        GameQueueInfo queueInfo = GameQueueManager.getCurrentQueueStatus();
        if (queueInfo != null
                && GameQueueInfo.Status.QUEUEING == queueInfo.getStatus()) {
            GameQueueManager.quitQueue();
        }
    }

    /**
     * 普通VIP游戏
     *
     * @param pkg 包名
     * @return true 是，false 否
     */
    public boolean isNormalVipGame(String pkg) {
        // An unknown package returns false.
        WKGameInfo gameInfo = mGameInfos.get(pkg);
        return gameInfo != null && gameInfo.isVipNormal();
    }

    /**
     * 是否为VIP游戏
     *
     * @param pkg 包名
     * @return true 是，false 否
     */
    public boolean isVipGame(String pkg) {
        WKGameInfo gameInfo = mGameInfos.get(pkg);
        return gameInfo != null && gameInfo.isVipMode();
    }

    /**
     * 进入页面后尝试加载数据
     */
    public void loadData() {
        // The network request runs on a pool background task, and listeners are told the result
        // from that thread.
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                Map<Integer, Group> games = null;
                GameGlobalConfig globalconfig = null;
                // 存在网络连接
                if (NetworkUtils.isNetworkAvaialble(mContext)) {
                    // Groups are cleared before the request, so a failed request leaves no groups
                    // until the next successful load.
                    mGroupInfos.clear();
                    // 网络获取数据
                    WKGameRequest.WKGameConfig result = WKGameRequest.requestGame(mContext);
                    if (result != null) {
                        // 从网络获取数据成功
                        games = result.games;
                        // filter those games that not match the requirements
                        filterGames(games);
                        globalconfig = result.globalConfig;
                    }
                    // A response without a global config resets it to DEFAULT.
                    mGlobalConfig = globalconfig == null ? GameGlobalConfig.DEFAULT
                            : globalconfig;
                    if (games == null) {
                        // 网络获取数据失败了
                        notifyDataChange(DATA_CHANGE_REFRESH_FAILED);
                    } else {
                        // 刷新UI界面
                        mGroupInfos.putAll(games);

                        //更新历史分组
                        updateHistroyGroup();

                        if (mGroupInfos.isEmpty()) {
                            // 数据为空
                            notifyDataChange(DATA_CHANGE_REFRESH_EMPTY_DATA);
                        } else {
                            notifyDataChange(DATA_CHANGE_REFRESH_SUCCESS);
                        }
                    }
                } else {
                    notifyDataChange(DATA_CHANGE_REFRESH_FAILED);
                }
            }
        });
    }

    public void loadDataY() {
        // Posted as a UI task. updateHistroyGroup must run before oleGamInfoFix, because it clears
        // mGameInfos and would wipe the converted entries.
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {

                // 存在网络连接
                if (NetworkUtils.isNetworkAvaialble(mContext)) {
                    // 请求游戏列表数据
                    newGames = WKGameRequest.requestGameY(mContext);
                    // A failed request leaves HomeDataManager's data as it was; only the
                    // no-network branch clears it.
                    if (newGames == null) {
                        //网络获取数据失败了
                        notifyDataChange(DATA_CHANGE_REFRESH_FAILED);
                    } else {

                        //更新历史分组
                        updateHistroyGroup();

                        //处理旧数据格式，兼容处理
                        oleGamInfoFix();

                        // 主页数据的layout列表为空
                        if (newGames.homePage != null && newGames.homePage.getLayout() != null
                                && newGames.homePage.getLayout().getLayouts() != null
                                && newGames.homePage.getLayout().getLayouts().size() == 0) {
                            // 数据为空
                            notifyDataChange(DATA_CHANGE_REFRESH_EMPTY_DATA);
                        } else {
                            // 刷新UI界面, 数据刷新
                            HomeDataManager.INSTANCE.setNewGames(newGames);
                            notifyDataChange(DATA_CHANGE_REFRESH_SUCCESS);
                        }
                    }
                } else {
                    //无网络时，不加载新数据，清除旧数据
                    HomeDataManager.INSTANCE.clear();
                    notifyDataChange(DATA_CHANGE_REFRESH_FAILED);
                }
            }
        });
    }

    /**
     * 记录是否启动了云游或是普通玩法
     *
     * @param activity 云游界面
     * @param from     入口
     */
    public void notifyCloudGameEnter(Activity activity, String from) {
        LogHelper.d(TAG, "notifyCloudGameEnter() activity = %s, pkg = %s", activity, from);
        // Replaces the previous page reference.
        mLastCloudPlayPage = new WeakReference<Activity>(activity);
    }

    /**
     * 记录是否停止了云游或是普通玩法
     *
     * @param pkg      包名
     * @param success  成功或失败 true成功 false失败
     * @param playTime 游玩时长 <0 表示启动
     */
    public void notifyCloudGameStop(String pkg, boolean success,
                                    long playTime) {
        LogHelper.d(TAG,
                "notifyCloudGameStop() pkg = %s, success? %b, playTime = %d ms",
                pkg, success, playTime);
        // Errors are logged rather than thrown back into the game session's callback.
        try {
            //记录游戏信息
            updateGameLog(pkg, playTime);
            //通知，更新界面
            notifyDataChange(DATA_CHANGE_UPDATE_HISTORY);
        } catch (Exception e) {
            LogHelper.e(TAG, "notifyGameStop ERROR!", e);
        }

    }

    /**
     * 通知游戏启动
     *
     * @param pkg 包名
     */
    public void notifyGameLaunch(String pkg) {
        LogHelper.d(TAG, "notifyGameLaunch() pkg = %s", pkg);
        try {
            //记录游戏信息
            updateGameLog(pkg, -1L);
            //通知，更新界面
            notifyDataChange(DATA_CHANGE_UPDATE_HISTORY);
        } catch (Exception e) {
            LogHelper.e(TAG, "notifyGameStop ERROR!", e);
        }
    }

    /**
     * 启动游戏
     *
     * @param pkg  包名
     * @param from 来源
     * @return true 启动游戏成功，false 启动游戏失败
     */
    public boolean playCloudGame(String pkg, String from) {
        // A locally installed copy takes priority, and in that case the previous cloud page stays
        // open.
        if (tryLocalGame(pkg)) {
            // launch local game path
            return true;
        }

        // 关掉之前游戏的界面
        quitLastPlay();

        // 排队成功 走排队玩法
        GameQueueInfo qInfo = GameQueueManager.getQueueSuccessInfo(pkg);
        LogHelper.d(TAG, "playCloudGame() pkg = %s, queueSuccessInfo = %s, from = %s", pkg, qInfo,
                from);
        // A won queue slot for this package starts the queue game, which skips the entry
        // statistics and the VIP options below.
        if (qInfo != null) {
            return playQueueGame(from);
        }

        //后台统计入口
        MtjStatsHelper.reportEvent("game_play_from", from);

        //VIP玩法
        WKGameInfo tmpWkGameInfo = getWKGameInfo(pkg);

        // A known game passes its accountEnable and sensorSwitch flags, with false as the fourth
        // argument. Unknown packages use the short overload.
        if (tmpWkGameInfo != null) {
            return GameManager.getInstance(mContext).playGame(mContext, pkg, from, false, tmpWkGameInfo.accountEnable, tmpWkGameInfo.sensorSwitch);
        }

        // 普通玩法
        return GameManager.getInstance(mContext).playGame(mContext, pkg, from);
    }

    /**
     * 启动游戏
     *
     * @param pkg  包名
     * @param from 来源
     */
    public boolean playGame(String pkg, String from) {
        // An unknown package returns false without trying a local install. A valid Veloce game
        // goes through MiniGameManager; anything else goes through playCloudGame.
        WKGameInfo gameInfo = getWKGameInfo(pkg);
        if (gameInfo != null) {
            if (gameInfo.isValidVeloceGame()) {
                return playVeloceGame(pkg, from);
            } else {
                return playCloudGame(pkg, from);
            }
        } else {
            LogHelper.e(TAG, "playGame() no game found for pkg %s !", pkg);
            return false;
        }
    }

    /**
     * 启动排队玩法
     *
     * @param from 入口
     * @return true ：成功，false：失败
     */
    public boolean playQueueGame(String from) {
        // Closes the previous cloud page and records the entry point before starting the queued
        // session.
        quitLastPlay();

        MtjStatsHelper.reportEvent("game_play_from", from);

        return GameManager.getInstance(mContext).playGame(mContext, from);
    }

    /**
     * 启动Veloce游戏
     *
     * @param pkg 包名
     * @return true 启动游戏成功，false 启动游戏失败
     */
    public boolean playVeloceGame(String pkg, String from) {
        // from is only logged and is not passed on.
        LogHelper.d(TAG, "playVeloceGame() pkg = %s, from = %s", pkg, from);

        //目前没有上报参数
        return MiniGameManager.launchApp(mContext, pkg);
    }

    /**
     * 注册数据变更监听器，不需要时要调用{@link #unregisterDataChangeListener(DataChangeListener)}解注册，这里强引用转弱引用
     *
     * @param listener 监听器
     */
    public void registerDataChangeListener(DataChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            // Compared by identity, so registering the same listener twice keeps a single entry.
            for (WeakReference<DataChangeListener> ref : mListeners) {
                if (ref.get() == listener) {
                    return; // already registered.
                }
            }

            mListeners.add(new WeakReference<DataChangeListener>(listener));
        }
    }

    /**
     * 尝试使用本地的游戏
     *
     * @param pkg 包名
     * @return true 包名所对应的游戏存在，并且已经启动 false不存在或启动失败
     */
    public boolean tryLocalGame(String pkg) {
        // 判断是否能启动本地游戏
        LocalAppInfo appInfo = AppManager.getInstance().getAppInfo(pkg);
        // Returns true only when the package is installed and PackageUtils actually started it.
        if (appInfo != null && appInfo.isInstalled()
                && PackageUtils.launchApp(mContext, pkg)) {
            LogHelper.d(TAG, "tryLocalGame() launch %s ...",
                    pkg);
            return true;
        }
        return false;
    }

    /**
     * 解注册数据变更监听器
     *
     * @param listener 监听器
     */
    public void unregisterDataChangeListener(DataChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListeners) {
            // Removes the first entry whose referent is this same object. Collected entries are
            // left for notifyDataChange to prune.
            for (int i = 0, size = mListeners.size(); i < size; i++) {
                WeakReference<DataChangeListener> ref = mListeners.get(i);
                if (ref.get() == listener) {
                    mListeners.remove(i);
                    break;
                }
            }
        }
    }
}
