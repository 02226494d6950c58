package com.baidu.gamebox.module.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.daldato.optimizer.threadpool.DxOptThreadPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's ads: fetches one for a channel and request type (AdRequest), keeps it for the ad
 * screens, and counts the plays that went without an ad: once noClickAdCount plays went by, an ad
 * must be watched (or clicked) before the next. The count may start over each day. The session
 * reads the count before it names its game (setAdSetting), so the count is the app's, not a
 * game's.
 */
public class AdManager {
    public static final String TAG = "AdManager";

    public static final String PRODUCT_ID = "YOUR_AD_PRODUCT_ID";
    public static final String COMMON_PID = "YOUR_AD_COMMON_PID";
    public static final String EXCITATION_PID = "YOUR_AD_EXCITATION_PID";

    private static final String PREFS = "gb_ad";
    private static final String KEY_PLAY_COUNT = "play_count";
    private static final String KEY_COUNT_DAY = "count_day";

    public enum AdFetchCode {
        NO_AD,
        CANCELED
    }

    public interface AdFetchListener {
        void onFetchAdSuccess();

        void onFetchAdFail(AppSettingInfo.AdChannel channel, AdRequest.AdRequestType type, AdFetchCode code);
    }

    private static volatile AdManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdFetchListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile AdInfo mAdInfo;
    private volatile boolean mAdTimingEnd;
    private volatile boolean mAdClick;
    private volatile boolean mGameRunning;
    private String mPkg;
    private int mNoClickAdCount;
    private int mEncourageCount;
    private boolean mEncourageEnd;

    private AdManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AdManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager(context);
                }
            }
        }
        return sInstance;
    }

    public String getProductid() {
        return PRODUCT_ID;
    }

    public String getCommonPid() {
        return COMMON_PID;
    }

    public String getExcitationPidPid() {
        return EXCITATION_PID;
    }

    /**
     * @return true when the app has an ad product to show ads of
     */
    public boolean isAdEnabled() {
        return !TextUtils.isEmpty(getProductid());
    }

    /**
     * @return true when the union channel's placements are set
     */
    public boolean isOriginAdInited() {
        return !TextUtils.isEmpty(getCommonPid()) && !TextUtils.isEmpty(getExcitationPidPid());
    }

    /**
     * The game and the settings that the next ads are for.
     */
    public synchronized void setAdSetting(String pkg, int noClickAdCount, int encourageCount,
                                          boolean encourageEnd, int orientation) {
        mPkg = pkg;
        mNoClickAdCount = noClickAdCount;
        mEncourageCount = encourageCount;
        mEncourageEnd = encourageEnd;
    }

    public void registerLisenter(AdFetchListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(AdFetchListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Fetches an ad off the main thread; the listeners hear the result on the main thread.
     */
    public void fetchAdInfo(Activity activity, final AppSettingInfo.AdChannel channel,
                            final AdRequest.AdRequestType type) {
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                final AdInfo adInfo = AdRequest.fetchAdResource(mContext, channel, type);
                if (adInfo != null) {
                    synchronized (AdManager.this) {
                        adInfo.requestType = type;
                        adInfo.adChannel = channel;
                        adInfo.pkgName = mPkg;
                        adInfo.adNoClickAdCount = mNoClickAdCount;
                        adInfo.adEncourageCount = mEncourageCount;
                        adInfo.adEncourageEnd = mEncourageEnd;
                    }
                    mAdInfo = adInfo;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AdFetchListener listener : mListeners) {
                            if (adInfo != null) {
                                listener.onFetchAdSuccess();
                            } else {
                                listener.onFetchAdFail(channel, type, AdFetchCode.NO_AD);
                            }
                        }
                    }
                });
                LogHelper.d(TAG, "fetchAdInfo() %s %s -> %s", channel, type, adInfo);
            }
        });
    }

    public AdInfo getAdInfo() {
        return mAdInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        mAdInfo = adInfo;
    }

    /**
     * @return the first ad with a common layout (pictures or video), or null
     */
    public AdInfo selectCommonAdInfo(List<AdInfo> ads) {
        if (ads != null) {
            for (AdInfo ad : ads) {
                String layout = ad.adCommonInfo != null ? ad.adCommonInfo.layout : null;
                if (AdHelper.isCommonPic(layout) || AdHelper.isCommonPicDownload(layout)
                        || AdHelper.isCommonVideo(layout) || AdHelper.isCommonVideoDownload(layout)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * @return the first ad with a rewarded video, or null
     */
    public AdInfo selectVideoAdInfo(List<AdInfo> ads) {
        if (ads != null) {
            for (AdInfo ad : ads) {
                String layout = ad.adCommonInfo != null ? ad.adCommonInfo.layout : null;
                if ((AdHelper.isEncourageVideo(layout) || AdHelper.isEncourageVideoDownload(layout))
                        && ad.videoInfo != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    public void setAdTimingEnd(boolean end) {
        mAdTimingEnd = end;
    }

    public boolean isAdTimingEnd() {
        return mAdTimingEnd;
    }

    public void setAdClick(boolean click) {
        mAdClick = click;
    }

    public boolean getAdClick() {
        return mAdClick;
    }

    public void setGameRunning(boolean running) {
        mGameRunning = running;
    }

    public boolean isGameRunning() {
        return mGameRunning;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the plays that went without an ad
     */
    public synchronized int getGamePlayCount() {
        return prefs().getInt(KEY_PLAY_COUNT, 0);
    }

    public synchronized void setGamePlayCount(int count) {
        prefs().edit().putInt(KEY_PLAY_COUNT, Math.max(0, count))
                .putLong(KEY_COUNT_DAY, System.currentTimeMillis()).apply();
    }

    /**
     * With reset, a count from an earlier day starts over.
     */
    public synchronized void checkResetPlayCount(boolean reset) {
        long day = prefs().getLong(KEY_COUNT_DAY, 0);
        if (reset && day > 0 && !DateUtils.isToday(day)) {
            setGamePlayCount(0);
        }
    }

    /**
     * @return true when an ad must be watched before this play
     */
    public boolean adIsNeedClick(int noClickAdCount) {
        return getGamePlayCount() >= noClickAdCount;
    }

    /**
     * @return true when the ad may be closed without watching it
     */
    public boolean isCloseAd(int noClickAdCount) {
        return !adIsNeedClick(noClickAdCount);
    }

    /**
     * Gives one play back to the count, after an ad that was watched.
     */
    public synchronized void subPlayCount(int noClickAdCount) {
        int count = Math.min(getGamePlayCount(), noClickAdCount);
        setGamePlayCount(count - 1);
    }
}
