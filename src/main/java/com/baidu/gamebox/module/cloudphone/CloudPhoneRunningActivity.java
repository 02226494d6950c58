/*
 * Runs one cloud-game session inside an activity. It checks permissions and the network, fetches
 * game info and settings, and may log in or show a front ad. It then initialises the streaming
 * SDK, gets a remote device (newly acquired, reused after an error, handed over by the queue, or
 * taken from a member session), attaches a PlayFragment and starts play. Control passes through
 * chained callbacks: onInitPermissionOk, checkGameStatus, login or ad, checkoutBriviTorLib,
 * initSuccess, the device path, handleDeviceAcquireSuccess, onGameInitSuccess, account config,
 * startCloudPhone, then startPlay through MSG_START_PLAY. Timed events (reminders, countdown,
 * timeout, download and ad cards) run through mHandler and handleMessage. The flags
 * mStartPlayRequested, mPlaySuccessed and mEndAcquired stop repeated starts and repeated cleanup.
 */
package com.baidu.gamebox.module.cloudphone;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldato.optimizer.base.CallbackHandler;
import core.common.utils.app.AppContextProvider;
import com.daldato.optimizer.utils.IntentUtils;

import com.baidu.gamebox.R;
import com.baidu.gamebox.api.GameBoxManager;
import com.baidu.gamebox.api.handler.BaiduAccountHandler;
import com.baidu.gamebox.api.handler.GameAdHandler;
import com.baidu.gamebox.api.handler.GameExperienceHandler;
import com.baidu.gamebox.api.handler.GamePlayHandler;
import com.baidu.gamebox.api.handler.GameQueueHandler;
import com.baidu.gamebox.api.handler.PermissionHandler;
import com.baidu.gamebox.common.base.AppConfigMgr;
import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.base.ServerUrl;
import com.baidu.gamebox.common.permission.PermissionHelper;
import com.baidu.gamebox.common.utils.ArrayUtils;
import com.baidu.gamebox.common.utils.DateTimeUtils;
import com.baidu.gamebox.common.utils.DeviceUtils;
import com.baidu.gamebox.common.utils.DialogUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ScreenUtils;
import com.baidu.gamebox.common.utils.SizeLimitedList;
import com.baidu.gamebox.common.utils.ThreadUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.CountDownRingView;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.common.widget.HoldDialog;
import com.baidu.gamebox.common.widget.NewLoadingView;
import com.baidu.gamebox.module.account.AccountDialogBuilder;
import com.baidu.gamebox.module.account.AccountHelper;
import com.baidu.gamebox.module.ad.AdDialog;
import com.baidu.gamebox.module.ad.AdHelper;
import com.baidu.gamebox.module.ad.AdInfo;
import com.baidu.gamebox.module.ad.AdManager;
import com.baidu.gamebox.module.ad.AdRequest;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.BriviTorSDKManager;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameAccountConfigInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudgame.model.GameQueueInfo;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;
import com.baidu.gamebox.module.cloudphone.model.GameQualityInfo;
import com.baidu.gamebox.module.cloudphone.utils.CsjAdDialog;
import com.baidu.gamebox.module.cloudphone.utils.FloatGuideUtils;
import com.baidu.gamebox.module.cloudphone.utils.GamePlayUtils;
import com.baidu.gamebox.module.cloudphone.utils.TopToastUtils;
import com.baidu.gamebox.module.cloudphone.view.FloatGuideView;
import com.baidu.gamebox.module.cloudphone.view.FloatMenuView;
import com.baidu.gamebox.module.download.DownloadDialogBuilder;
import com.baidu.gamebox.module.download.DownloadManager;
import com.baidu.gamebox.module.feedback.FeedBackManager;
import com.baidu.gamebox.module.feedback.IScreenShotCallback;
import com.baidu.gamebox.module.hardware.HardwareManager;
import com.baidu.gamebox.module.hardware.sampler.MicSampler;
import com.baidu.gamebox.module.member.MemberDialogBuilder;
import com.baidu.gamebox.module.member.MemberInfo;
import com.baidu.gamebox.module.member.MemberManager;
import com.baidu.gamebox.module.member.MemberTimeTracer;
import com.baidu.gamebox.module.pass.AccountUtils;
import com.baidu.gamebox.module.pass.AuthDialogBuilder;
import com.baidu.gamebox.module.pass.AuthManager;
import com.baidu.gamebox.module.ping.PingReport;
import com.baidu.gamebox.module.queue.QueueDialogBuilder;
import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.gamebox.module.queue.QueueReport;
import com.baidu.gamebox.module.remote.AutoBoxManager;
import com.baidu.gamebox.module.videorecorder.RecordShareManager;
import com.baidu.gamebox.module.videorecorder.Recorder;
import com.baidu.gamebox.module.videorecorder.RecorderManager;
import com.baidu.gamebox.repoter.RealTimeRepoter;
import com.baidu.operationsdk.client.DataTransferUtils;
import com.baidu.operationsdk.commonlib.OperationAction;
import com.daldato.optimizer.base.SingleFragmentActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.HttpUtils;
import com.daldato.optimizer.utils.NetworkUtils;
import com.brivitor.playsdk.ErrorInfo;
import com.brivitor.playsdk.OnSwitchQualityListener;
import com.brivitor.playsdk.PlayInitListener;
import com.brivitor.playsdk.RemotePlayCallback;
import com.brivitor.playsdk.fragment.PlayFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CloudPhoneRunningActivity extends SingleFragmentActivity implements RemotePlayCallback,
        DeviceManager.DeviceHandleCallback, CallbackHandler.MessageCallback, OnSwitchQualityListener,
        PlayInitListener, AdManager.AdFetchListener, QueueManager.QueueQueryCallback, FloatMenuView.MenuOperate, IScreenShotCallback {

    public static final String TAG = "CloudPhoneRunningActivity";
    public static final boolean DEBUG = false;

    /**
     * Message codes sent to mHandler and dispatched in handleMessage. startTimeRemind removes the
     * time and card codes before it reschedules them, and removeCardMessage removes the three card
     * codes in onDestroy so no card appears after teardown.
     */
    public static final int MSG_START_PLAY = 1;
    public static final int MSG_TIME_COUNT_DOWN = 2;
    public static final int MSG_TIME_REMIND = 3;
    public static final int MSG_TIME_OUT = 4;
    public static final int MSG_SHOW_DOWNLOAD = 5;
    public static final int MSG_DOWNALD_AD_SHOW = 7;
    public static final int MSG_PLAY_AD_SHOW = 8;
    public static final int MSG_PLAY_END = 9;

    public static final int END_TIME_BUFFER = 60;

    /**
     * Lead time in seconds for the countdown ring. startTimeRemind posts MSG_TIME_COUNT_DOWN at
     * effectTime minus this value, so 600 s of play time gives a message after 570 s with arg1 30.
     * handleCountDowning and handleTimeOut also subtract this many seconds of formal member time.
     */
    public static final int GAME_COUNT_DOWN_TIME = 30;
    /**
     * Warning lead times in seconds for member play: 300 for experience members and 1800 for
     * formal members. startTimeRemind posts MSG_TIME_REMIND this long before member time runs out,
     * and showMemberTimeRemind subtracts the formal value when it settles time with the server.
     */
    public static final int MEMBER_EXPERENCE_WARNING_TIME = 5 * 60;
    public static final int MEMBER_FORMAL_WARNING_TIME = 30 * 60;

    /**
     * Period in seconds of the member sync timer set up in tryShowFloatGuide. Every 300 s it
     * subtracts 300 s of member time on the server and restarts mMemberTimeTracer.
     */
    public static final int MEMBER_UPDATE_TIME = 5 * 60;

    /**
     * Fallback background idle limit in milliseconds (180000 ms is three minutes).
     * tryScheduleBackNoOpsTimeout uses it when the settings give no positive
     * getPlayDisconnectTimeBack.
     */
    public static final long NO_OPS_DELAY_BACKGROUND_TIMEOUT = 180000L;
    public static final long NO_OPS_DELAY_FOREGROUND_TIMEOUT = 300000L;
    /**
     * Size of the ping window; mPingList is created with the same size, 5, so the average covers
     * the last five delay samples.
     */
    public static final int PING_MONITOR_SIZE = 5;
    /**
     * Minimum play time in milliseconds before updatePing may show a high-ping warning, so a slow
     * start does not warn at once.
     */
    public static final long PING_WARNING_TIME_THRES = 5000L;
    public static final long GAME_QUALITY_CHANGE_MIN_INTERVAL = 5000L;

    /**
     * Static, so it outlives this activity within the process. Once the user confirms the
     * mobile-network warning it stays true and is passed to every later showNetworkWarningDialog
     * call.
     */
    public static boolean sIsNetworkAPNWarned = false;

    public FrameLayout mVideoContainer;
    public DeviceInfo mDeviceInfo;
    public GameInfo mGameInfo;
    public GBCommonDialog mQueueDialog;
    public AppSettingInfo mAppSettingInfo;
    public MemberInfo mMemberInfo;
    public String mLaunchPkg;

    public ViewGroup mLoadingLL;
    public ImageView mLoadingIcon;
    public ViewGroup mLoadingStub;
    public TextView mLoadingText;
    public TextView mLoadingTips;
    public FloatMenuView mMenuView;

    public GameStatusTracer mGameStatusTracer;
    public TimeTracer mPlayTimeTracer;
    public MemberTimeTracer mMemberTimeTracer;
    public QueueReport.QueueTracer mQueueTracer;

    public GameManager.GameQualityHandle mGameQualityHandle;

    /**
     * Set by the pool task in startAcquirePhone after the device request is sent, so a second call
     * logs a warning instead of requesting another device. It is volatile because it is written
     * outside the main thread.
     */
    public volatile boolean mAcquireDeviceRequested = false;
    /**
     * Set once a device has been accepted in handleDeviceAcquireSuccess. It blocks further device
     * handovers and further SDK inits in checkoutBriviTorLib.
     */
    public volatile boolean mStartPlayRequested = false;
    /**
     * True from the first successful frame or connect (onGamePlayingSuccess) onward. It decides
     * the error report code, the background timeout, the play-time trace and the network warning.
     */
    public volatile boolean mPlaySuccessed = false;
    /**
     * Set by onGamePlayingError; the network receiver skips the mobile-network warning once play
     * has failed.
     */
    public volatile boolean mPlayFailed = false;
    /**
     * Lets only the first onNetworkDelay sample be reported; it is cleared right after that
     * report.
     */
    public boolean mDelayReport = true;
    /**
     * Guards tryCleanUp: compareAndSet lets its body run once, although error paths, the menu and
     * onDestroy can all call it.
     */
    public AtomicBoolean mEndAcquired = new AtomicBoolean(false);
    public LoadingManager mLoadingManager;
    /**
     * mSoBitFailed limits the SDK library retry in initFailed to one attempt. mLastSo64Bit records
     * the bitness last requested, so the retry asks for the other one.
     */
    public boolean mSoBitFailed;
    public boolean mLastSo64Bit;

    public CountDownRingView mCountView;
    public NewLoadingView mDotLoading;
    public FloatGuideView mFloatGuideView;
    public Timer mTimer;
    public FrameLayout mAccountPanel;
    public boolean mIsForeground = false;
    public WKInjector mWKInjector;
    public NetworkChangeReceiver mNetworkChangeReceiver;
    public PlayFragment mPlayFragemnt;
    /**
     * Holds the five most recent network delays; onNetworkDelay averages it into mAveragePing.
     */
    public SizeLimitedList<Integer> mPingList = new SizeLimitedList<>(5);
    public volatile int mCurrentPing;
    public volatile int mAveragePing;
    /**
     * Wall-clock start times in milliseconds: mStartGameTime is set in startCloudPhone,
     * mStartPlayTime when the loading view is hidden, mAcquireDeviceTime when the device request
     * starts. They are subtracted from the current time for duration reports and the last-play
     * record.
     */
    public volatile long mStartGameTime;
    public long mStartPlayTime;
    public volatile long mAcquireDeviceTime;

    /**
     * mIsPermissionDialogTriggered is set when the settings guide dialog is shown. onPause turns
     * it into mWaitPermission, and the next onResume then runs checkPermission once.
     */
    public boolean mIsPermissionDialogTriggered = false;
    /**
     * mRequestPermission and mRequestPermissionResId stay parallel: the same index holds a
     * permission and the string resource that names it in the failure toast.
     */
    public boolean mWaitPermission = false;
    public String[] mRequestPermission = new String[0];
    public int[] mRequestPermissionResId = new int[0];

    public AdDialog mAdDialog;
    public View mDownloadCard;
    public View mPlayAdCard;
    public int mLastNetworkType;
    public GBCommonDialog mMemberForDialog;
    public GBCommonDialog mMemberExDialog;
    public boolean mMemberCountDowning;
    public View mFeedBackCardView;

    public CallbackHandler mHandler;

    public boolean mIsFromQueue;
    public boolean mIsRetry;
    public long mOnCreateTime;
    public volatile long mStartLaunchTime;
    public DeviceInfo.DeviceType mDeviceType = DeviceInfo.DeviceType.GAME;

    /**
     * Has two meanings. showAdGuideCard stores the time the play-ad card was shown. When the card
     * icon is tapped it becomes the milliseconds elapsed since then, and onActivityResult with
     * request code 102 reads that elapsed value.
     */
    public long mPlayAdShowTime;
    /**
     * One-shot flags, so each high-ping warning (low-quality and other-quality) appears at most
     * once per activity.
     */
    public boolean mPingHighWarnedLowQualityWarned;
    public boolean mPingHighWarnedNotLowQualityWarned;
    /**
     * Time of the last back press in the ad dialog; hintExitPlay exits only if the next press
     * comes within 3000 ms.
     */
    public long mBackClickTime;
    public boolean mIsDestroyed;

    public DownloadManager.DownloadViewHolder mDownloadViewHolder;
    public DownloadManager.PlayAdViewHolder mPlayAdViewHolder;
    public AdInfo mCurrentAdInfo;
    public AdInfo mLastAdInfo;
    public QueueManager.RankInfo mAccelerateBefore;
    public View mTopToast;
    /**
     * Set when the ad dialog is dismissed. onResume and onActivityResult start the SDK only when
     * this and the ad-click flag are both set, then clear both.
     */
    public volatile boolean mAdDialogDismiss;
    public Toast mClickableToast;
    public HoldDialog permissionTip;
    /**
     * Set when the user closes the ad and leaves, so tryCleanUp skips the play-time report for
     * that session.
     */
    public volatile boolean mIsClosedAdAndExitPlay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate()");
        mOnCreateTime = SystemClock.elapsedRealtime();
        setContentView(R.layout.gb_activity_cloudphone_running);
        mLaunchPkg = IntentUtils.getString(getIntent(), "extra.params");
        mIsRetry = IntentUtils.getBoolean(getIntent(), "extra.retry", false);
        // A retry launch replaces the failed screen, so the window animation is turned off to make
        // the switch seamless.
        if (mIsRetry) {
            overridePendingTransition(0, 0);
        }
        // -1 means no orientation extra was passed, and the activity keeps its declared
        // orientation.
        int orientation = IntentUtils.getInt(getIntent(), "extra.orientation", -1);
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        mIsFromQueue = IntentUtils.getBoolean(getIntent(), "extra.from", false);
        initView();
        initData();
        initCheckPermission();
    }

    /**
     * Builds the list of runtime permissions to ask for, then either requests them or goes
     * straight on. The arrays start empty and this runs once from onCreate, so at most one
     * permission is added. With none to ask for, onInitPermissionOk runs directly; otherwise
     * mPermissionCallback handles the result.
     */
    public void initCheckPermission() {
        LogHelper.d(TAG, "initCheckPermission() ");
        if (isFinishOrDestroy()) {
            return;
        }
        GamePlayHandler handler = GameBoxManager.getGamePlayHandler();
        // The phone-state permission is requested only when the host play handler enables it for
        // this package.
        if (handler != null && handler.isPhonePermEnabled(this, mLaunchPkg)) {
            mRequestPermission = ArrayUtils.add(mRequestPermission, Manifest.permission.READ_PHONE_STATE);
            mRequestPermissionResId = ArrayUtils.add(mRequestPermissionResId, R.string.gb_permission_phone_state);
        }
        if (mRequestPermission.length > 0) {
            PermissionHelper.requestPermission(getActivity(), mRequestPermission, mPermissionCallback);
        } else {
            onInitPermissionOk();
        }
    }

    /**
     * Runs on every onResume, but acts only after the settings guide dialog was shown and the
     * activity was paused. If the permissions are still missing it shows a toast, reports, and
     * after 3 s leaves through onGameInitError(false), which finishes. If they were granted it
     * continues to onInitPermissionOk.
     */
    private void checkPermission() {
        if (mWaitPermission) {
            mWaitPermission = false;
            // The check uses the same array that was requested, so a permission granted in system
            // settings counts here.
            if (!PermissionHelper.hasPermissions(this, mRequestPermission)) {
                String noPermission = ArrayUtils.parseString(getActivity(), mRequestPermissionResId);
                ToastUtils.toast(this, getString(R.string.gb_permission_failed_text, noPermission),
                        Toast.LENGTH_LONG).show();
                // The 3 s delay lets the long toast be read before the activity finishes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onGameInitError(false, "no permission");
                    }
                }, 3000);
                GameRepoter.reportWithPackage(getActivity(), "gripe", mLaunchPkg);
            } else {
                onInitPermissionOk();
            }
        }
    }

    /**
     * Chooses between three network cases. No network goes to the no-network handler and stops the
     * chain. A network type other than 1 reports, then may show a warning dialog whose confirm
     * button continues. Type 1 continues directly to onInitNetworkOk.
     */
    private void onInitPermissionOk() {
        int netType = NetworkUtils.getNetworkType(getActivity());
        LogHelper.d(TAG, "onInitPermissionOk() netType = " + netType);
        if (!NetworkUtils.isNetworkAvaialble(getActivity())) {
            GamePlayUtils.onNoNetwork(getActivity(), mLaunchPkg, mIsRetry);
        } else if (netType != 1) {
            CloudPhoneRepoter.reportWithApp(getActivity(), "gpr", mLaunchPkg);
            View.OnClickListener confirmListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sIsNetworkAPNWarned = true;
                    CloudPhoneRepoter.reportWithApp(getActivity(), "gpro", mLaunchPkg);
                    onInitNetworkOk();
                }
            };
            // showNetworkWarningDialog returns whether a dialog appeared. If it did not (for
            // example the user already confirmed once, see sIsNetworkAPNWarned), the flow
            // continues here; otherwise only the confirm listener continues it.
            boolean show = PlayDialogHelper.showNetworkWarningDialog(getActivity(), sIsNetworkAPNWarned, confirmListener);
            if (!show) {
                onInitNetworkOk();
            }
        } else {
            onInitNetworkOk();
        }
    }

    private void onInitNetworkOk() {
        checkGameStatus();
    }

    private void initOwnAd() {
        initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_AD_COMMON);
    }

    /**
     * Picks the kind of union-channel ad. With adPicOrVideo, a rewarded ad is fetched only when a
     * click is needed and both noTimesIsEncourage and adEncourage are set; otherwise a common ad.
     * Without adPicOrVideo, only a rewarded ad is possible, and if adEncourage is off the ad step
     * is skipped through handleNoAd.
     */
    private void initCommonAd() {
        boolean adNeedClick = AdManager.getInstance(getContext()).adIsNeedClick(mAppSettingInfo.noClickAdCount);
        if (mAppSettingInfo.adPicOrVideo) {
            if (adNeedClick && mAppSettingInfo.noTimesIsEncourage && mAppSettingInfo.adEncourage) {
                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_EXCITATION);
            } else {
                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_COMMON);
            }
        } else {
            if (mAppSettingInfo.adEncourage) {
                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_EXCITATION);
            } else {
                handleNoAd();
            }
        }
        // This report is sent whenever a click is needed, whatever kind of ad was chosen above.
        if (adNeedClick) {
            GameRepoter.reportWithPackage(getActivity(), "pciz", mLaunchPkg);
        }
    }

    /**
     * Creates the per-session helpers. mHandler must exist before any method posts or schedules
     * messages, and everything after permission checking relies on it. The host play handler is
     * told the game was entered before any network work starts.
     */
    private void initData() {
        mHandler = new CallbackHandler(this);
        mPlayTimeTracer = new TimeTracer("PlayTime");
        mGameStatusTracer = new GameStatusTracer();
        mLoadingManager = new LoadingManager(getActivity());
        GameRepoter.reportWithMoreInfo(getActivity(), "prpgp", mLaunchPkg);
        mLoadingManager.startLoadingText(mLoadingText);
        GamePlayHandler handler = GameBoxManager.getGamePlayHandler();
        if (handler != null) {
            handler.onGameEnter(this, mLaunchPkg);
        }
        mWKInjector = new WKInjector(this);
    }

    /**
     * Finds the views once. The download, play-ad and feedback cards start hidden and the top
     * toast is dismissed, so later code can show them on demand.
     */
    private void initView() {
        mLoadingLL = (ViewGroup) findViewById(R.id.loading_ll);
        mLoadingIcon = (ImageView) findViewById(R.id.loading_app_icon);
        mLoadingText = (TextView) findViewById(R.id.loading_txt);
        mLoadingTips = (TextView) findViewById(R.id.loading_tips);
        mLoadingStub = (ViewGroup) findViewById(R.id.loading_stub);
        mMenuView = (FloatMenuView) findViewById(R.id.float_menu);
        mVideoContainer = (FrameLayout) findViewById(R.id.container);
        mMenuView.setMenuOperate(this);
        mCountView = (CountDownRingView) findViewById(R.id.time_count);
        mFloatGuideView = (FloatGuideView) findViewById(R.id.download_floating_panel);
        mAccountPanel = (FrameLayout) findViewById(R.id.account_pannel);
        mDotLoading = (NewLoadingView) findViewById(R.id.circle_loading);
        mDownloadCard = findViewById(R.id.download_card);
        mDownloadCard.setVisibility(View.GONE);
        mPlayAdCard = findViewById(R.id.play_ad_card);
        mPlayAdCard.setVisibility(View.GONE);
        mFeedBackCardView = findViewById(R.id.feedback_card);
        mFeedBackCardView.setVisibility(View.GONE);
        mTopToast = findViewById(R.id.top_toast);
        TopToastUtils.dismissTopToast(mTopToast);
    }

    /**
     * Starts SDK initialisation, which answers through initSuccess or initFailed. The first
     * attempt always asks for the non-64-bit library and records that in mLastSo64Bit for the
     * retry in initFailed. After a device has been accepted (mStartPlayRequested), further calls
     * from ad or login callbacks only log a warning.
     */
    private void checkoutBriviTorLib() {
        LogHelper.d(TAG, "checkoutBrivitorLib");
        if (!mStartPlayRequested) {
            mLastSo64Bit = false;
            BriviTorSDKManager.initBrivitor(getApplication(), this, false);
        } else {
            LogHelper.error("INIT-WARNING", "multi initBrivitor!");
        }
    }

    /**
     * Reports a play failure under one of two codes, depending on whether play had already
     * started, then goes to the retry path. The report reads mDeviceInfo, which is set when the
     * device was accepted.
     */
    @Override
    public void onPlayFailed(ErrorInfo errorInfo) {
        if (mDeviceType == DeviceInfo.DeviceType.GAME) {
            if (mPlaySuccessed) {
                CloudPhoneRepoter.reportDeviceError(getActivity(), "game",
                        "prgpb", mLaunchPkg, mDeviceInfo.getDeviceId(), errorInfo);
            } else {
                CloudPhoneRepoter.reportDeviceError(getActivity(), "game",
                        "prgcf", mLaunchPkg, mDeviceInfo.getDeviceId(), errorInfo);
            }
        }
        // true asks onGamePlayingError to offer a retry or download dialog instead of finishing at
        // once.
        onGamePlayingError(true, errorInfo);
    }

    /**
     * Forwards sensor state from the remote side to the local hardware manager, only when the
     * settings enable sensors.
     */
    @Override
    public void onSensorInput(int type, int value) {
        if (mAppSettingInfo != null && mAppSettingInfo.sensorEnable) {
            // type 202 additionally needs the gravity sensor switch
            if (type == 202) {
                if (mAppSettingInfo.gravitySensorSwitch) {
                    mHardwareManager.registerHardwareState(type, value);
                }
            } else {
                mHardwareManager.registerHardwareState(type, value);
            }
        }
    }

    /**
     * The first received buffer also counts as play success if onConnectSuccess has not already
     * marked it. Every call reports two durations: from startCloudPhone (mStartGameTime) and from
     * checkGameStatus (mStartLaunchTime), plus a ping report when settings exist.
     */
    @Override
    public void onReceiverBuffer() {
        LogHelper.e(TAG, "onReceiverBuffer ");
        if (!mPlaySuccessed) {
            onGamePlayingSuccess();
        }
        GameRepoter.reportGameUsedTime(getActivity(), "glgt", mLaunchPkg, System.currentTimeMillis() - mStartGameTime);
        GameRepoter.reportGameUsedTime(getActivity(), "grtt", mLaunchPkg, System.currentTimeMillis() - mStartLaunchTime);
        if (mAppSettingInfo != null) {
            PingReport.reportPing(getActivity(), mAppSettingInfo.pingIps, mLaunchPkg);
        }
    }

    /**
     * Only a connect of type 1 counts as play success, and only the first time; later or
     * other-type connects return early.
     */
    @Override
    public void onConnectSuccess(final String msg, int type) {
        LogHelper.e(TAG, "onConnectSuccess msg = " + msg + "  type = " + type);
        if (mPlaySuccessed || type != 1) {
            return;
        }
        onGamePlayingSuccess();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void login() {
        AccountUtils.login(getContext(), mLoginCallback);
    }

    /**
     * Login result handler for the not-logged-in path. Both branches switch to the UI thread with
     * ThreadUtils.runUI before touching the window or the SDK. Success continues to SDK init.
     * Failure shows a toast and finishes after 500 ms, so the toast is shown before the screen
     * closes.
     */
    public BaiduAccountHandler.LoginCallback mLoginCallback = new BaiduAccountHandler.LoginCallback() {

        @Override
        public void onSuccess() {
            ThreadUtils.runUI(new Runnable() {
                @Override
                public void run() {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    checkoutBriviTorLib();
                    GameRepoter.reportWithPackage(getContext(), "gasl", mLaunchPkg);
                }
            });
        }

        @Override
        public void onFailure() {
            ThreadUtils.runUI(new Runnable() {
                @Override
                public void run() {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    ToastUtils.toast(getContext(), R.string.gb_login_failed, Toast.LENGTH_LONG).show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    GameRepoter.reportWithPackage(getContext(), "gafl", mLaunchPkg);
                }
            });
        }
    };

    /**
     * Skips the login screen when an account is already logged in and goes straight to
     * onLoginSuccess; otherwise it starts login, which resumes through mLoginCallback.
     */
    private void checkBaiduAccountLogin() {
        if (AccountUtils.isLogin(getActivity())) {
            LogHelper.d(TAG, "SapiAccountManager account is login");
            onLoginSuccess();
            GameRepoter.reportWithPackage(getContext(), "gaal", mLaunchPkg);
        } else {
            LogHelper.e(TAG, "SapiAccountManager account is not login");
            GameRepoter.reportWithPackage(getContext(), "gasin", mLaunchPkg);
            login();
        }
    }

    /**
     * Decides what follows login. A front ad is shown first only when the settings ask for it and
     * the game is not a member game. Otherwise the SDK is initialised now. The ad path reaches
     * checkoutBriviTorLib later, from handleNoAd, onHandleAdFailed, the ad dialog or onResume.
     */
    private void onLoginSuccess() {
        if (mAppSettingInfo != null && mAppSettingInfo.isAdFront && mAppSettingInfo.gamePlayType != AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            initAd();
        } else {
            checkoutBriviTorLib();
        }
    }

    public BaiduAccountHandler.AccessTokenCallback mAccessTokenCallback;

    /**
     * Fetches an access token and acts on the result on the UI thread. isStartAuth true means the
     * startup path: success continues to onAccountConfigFinished and failure shows a toast and
     * finishes. isStartAuth false is the in-game CLIENT_AUTH request: success triggers auto login
     * when enabled, and failure is ignored. The callback is kept in a field so it is referenced
     * while the request runs.
     */
    private void getAccessToken(final boolean isStartAuth) {
        mAccessTokenCallback = new BaiduAccountHandler.AccessTokenCallback() {

            @Override
            public void onSuccess(String accessToken) {
                ThreadUtils.runUI(new Runnable() {
                    @Override
                    public void run() {
                        if (isStartAuth) {
                            onAccountConfigFinished(false);
                        } else {
                            if (mAppSettingInfo.isBaiduAutoLogin()) {
                                AuthManager.getInstance(getActivity()).autoLogin(mGameInfo);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                ThreadUtils.runUI(new Runnable() {
                    @Override
                    public void run() {
                        if (isStartAuth) {
                            ToastUtils.toast(getActivity(), R.string.gb_auth_failed_tip, Toast.LENGTH_LONG);
                            finish();
                        }
                    }
                });
            }
        };
        AuthManager.getInstance(getContext()).getAccessToken(mAccessTokenCallback);
    }

    /**
     * Member games first log in with a member token. A non-empty token continues to
     * getMemberInfo(true), which takes the member pad session as the device; an empty token ends
     * in the acquire-failed dialog.
     */
    private void memberPlay() {
        GameRepoter.reportWithPackage(getContext(), "gemp", mGameInfo.getPkgName());
        getMember().tokenLogin(new MemberManager.IMemberTokenCallback() {
            @Override
            public void onMemberTokenResult(String accessToken) {
                if (!TextUtils.isEmpty(accessToken)) {
                    getMemberInfo(true);
                } else {
                    showAcquireDeviceFailedDialog();
                    GameRepoter.reportWithPackage(getContext(), "gmtf", mGameInfo.getPkgName());
                }
            }
        });
    }

    /**
     * Launching from the queue with a device that has a token skips acquisition and uses that
     * device directly; every other case asks for a new device.
     */
    private void commonPlay() {
        DeviceInfo queueDeviceInfo = QueueManager.getInstance(getContext()).getDeviceInfo();
        if (mIsFromQueue && queueDeviceInfo != null && queueDeviceInfo.getToken() != null) {
            handleDeviceAcquireSuccess(QueueManager.getInstance(getContext()).getDeviceInfo());
        } else {
            startAcquirePhone();
        }
    }

    /**
     * The SDK is ready, so the device step starts here. Member games need Android 5.0 (Lollipop)
     * or later unless they are played as H5; on older systems an unsupported dialog is shown and
     * play does not continue. All other games use commonPlay.
     */
    @Override
    public void initSuccess() {
        LogHelper.d(TAG, "initBrivitor.initSuccess()");
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            if (mAppSettingInfo.isPlayH5) {
                memberPlay();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                memberPlay();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showDialog(MemberDialogBuilder.buildMemberUnSupportDialog(getActivity()),
                                DialogUtils.DialogPriority.EXCLUDE_OTHER);
                    }
                });
            }
        } else {
            commonPlay();
        }
    }

    /**
     * A 1005 failure on the first attempt re-inits with the opposite bitness, and mSoBitFailed
     * makes sure that happens once. For example, the non-64-bit attempt fails with 1005, so the
     * 64-bit library is tried. If that also fails, or any other code comes, handleLibInitFailed
     * runs.
     */
    @Override
    public void initFailed(int errCode, String msg) {
        // 1005: retry once with the other so bitness
        if (errCode == 1005 && !mSoBitFailed) {
            mSoBitFailed = true;
            boolean is64bit = !mLastSo64Bit;
            BriviTorSDKManager.initBrivitor(getApplication(), this, is64bit);
        } else {
            handleLibInitFailed(errCode, msg);
        }
    }

    /**
     * Reports the init failure, then posts a retry-able init error carrying the numeric code, so
     * the retry dialog can show it.
     */
    private void handleLibInitFailed(final int errCode, String msg) {
        GameRepoter.reportWithError(getActivity(), "grise", mLaunchPkg, errCode, msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onGameInitError(true, "sdk init error", String.valueOf(errCode));
            }
        });
    }

    /**
     * Queries member state. isPlay true is the start path; false is a refresh after returning from
     * the member center. A FORMAL or EXPERIENCE result with a pad session is used; without one the
     * acquire-failed dialog appears. Timed-out or expired results open the matching time-out
     * dialog, and a null result opens the failed dialog.
     */
    private void getMemberInfo(final boolean isPlay) {
        LogHelper.d(TAG, "getMemberInfo: " + isPlay);
        getMember().queryMemberInfo(mLaunchPkg, new MemberManager.IMemberInfoCallback() {
            @Override
            public void onMemberInfoResult(MemberInfo memberInfo) {
                LogHelper.d(TAG, "onMemberInfoResult: " + memberInfo);
                if (memberInfo != null) {
                    if (memberInfo.getType() == MemberInfo.MemberType.FORMAL || memberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                        if (memberInfo.getPadSession() != null) {
                            // Start path: the pad session becomes the device, and a new
                            // MemberTimeTracer starts tracking member play time from here.
                            if (isPlay) {
                                mAppSettingInfo.mIsMember = memberInfo.getType() == MemberInfo.MemberType.FORMAL;

                                mMemberInfo = memberInfo;
                                mMemberTimeTracer = new MemberTimeTracer();
                                handleDeviceAcquireSuccess(memberInfo.getPadSession());
                            } else {
                                // Refresh with the same member type: a formal member is updated
                                // only when remaining time grew, for example 1200 s before and
                                // 4800 s after buying more, which reschedules the reminders. A
                                // same-type experience result changes nothing.
                                if (mMemberInfo != null && mMemberInfo.getType() == memberInfo.getType()) {
                                    if (memberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                                        if (memberInfo.getTimeRemain() > mMemberInfo.getTimeRemain()) {
                                            mAppSettingInfo.mIsMember = true;
                                            mMemberInfo = memberInfo;
                                            startTimeRemind(true);
                                        }
                                    }
                                } else {
                                    // Refresh with a changed type, for example experience to
                                    // formal: the new info is taken, the reminders are rescheduled
                                    // and the member guide float is dismissed.
                                    mAppSettingInfo.mIsMember = memberInfo.getType() == MemberInfo.MemberType.FORMAL;

                                    mMemberInfo = memberInfo;
                                    startTimeRemind(true);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mFloatGuideView.dismiss();
                                        }
                                    });
                                }
                            }
                        } else {
                            showAcquireDeviceFailedDialog();
                            GameRepoter.reportWithPackage(getContext(), "gmins", mGameInfo.getPkgName());
                        }
                    } else if (memberInfo.getType() == MemberInfo.MemberType.EXPERIENCE_TIME_OUT
                            || memberInfo.getType() == MemberInfo.MemberType.EXPERIENCE_EXPIRED) {
                        // Both experience time-out and experience expiry lead to the same dialog.
                        showExperienceTimeOutDialog();
                    } else if (memberInfo.getType() == MemberInfo.MemberType.FORMAL_TIME_OUT
                            || memberInfo.getType() == MemberInfo.MemberType.FORMAL_EXPIRED) {
                        showMemberGameTimeOutDialog(true);
                    }
                } else {
                    showAcquireDeviceFailedDialog();
                    GameRepoter.reportWithPackage(getContext(), "gmif", mGameInfo.getPkgName());
                }
            }
        });
    }

    private MemberManager getMember() {
        return MemberManager.getInstance(getContext());
    }

    /**
     * Back in the foreground, so a pending background idle timeout is cancelled.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIsForeground = true;
        if (mNoOpsTimeout != null) {
            mHandler.removeCallbacks(mNoOpsTimeout);
        }
        if (mWKInjector != null) {
            mWKInjector.onStart();
        }
    }

    /**
     * Going to the background: the clickable ping toast is cancelled and, if play is running, the
     * background idle timeout is armed.
     */
    @Override
    public void onStop() {
        super.onStop();
        mIsForeground = false;
        if (mClickableToast != null) {
            mClickableToast.cancel();
        }
        tryScheduleBackNoOpsTimeout();
        if (mWKInjector != null) {
            mWKInjector.onStop();
        }
    }

    /**
     * On each return to the screen: re-check permissions if the guide dialog was shown, start the
     * SDK when the user returns from a front ad that was clicked, handle a return from the member
     * center, resume the play-time tracer, and pass the event on.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
        // Front ads of the common kind or from the listed channels finish through the user leaving
        // and coming back, so the SDK is started here. Both flags are cleared first, so a later
        // resume does not start it again.
        if (mAppSettingInfo != null && mAppSettingInfo.isAdFront && mCurrentAdInfo != null) {
            if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON
                    || mCurrentAdInfo.adChannel.ordinal() == AppSettingInfo.AdChannel.TYPE_DAP.ordinal()
                    || mCurrentAdInfo.adChannel.ordinal() == AppSettingInfo.AdChannel.TYPE_ZAD.ordinal()
                    || mCurrentAdInfo.adChannel.ordinal() == AppSettingInfo.AdChannel.TYPE_CUBE.ordinal()) {
                boolean isAdClick = AdManager.getInstance(getContext()).getAdClick();
                if (mAdDialogDismiss && isAdClick) {
                    mAdDialogDismiss = false;
                    AdManager.getInstance(getContext()).setAdClick(false);
                    checkoutBriviTorLib();
                }
            }
        }
        // getShowMemberCenter marks a return from the member center and is cleared at once. A
        // running countdown is re-checked with handleCountDowning; otherwise member info is
        // refreshed, using the start path only if no member info exists yet.
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal() && getMember().getShowMemberCenter()) {
            getMember().setShowMemberCenter(false);
            if (mMemberCountDowning) {
                mMemberCountDowning = false;
                handleCountDowning();
            } else {
                getMemberInfo(mMemberInfo == null);
            }
        }
        // onPause stops the tracer, so play time spent in the background is not counted; it
        // restarts here only after play has succeeded.
        if (mPlaySuccessed) {
            mPlayTimeTracer.start();
        }
        if (mWKInjector != null) {
            mWKInjector.onResume();
        }
        LogHelper.d(TAG, String.format("onResume() mPlaySuccessed? %b", mPlaySuccessed));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the dialog trigger into a pending check, so the next onResume, after the user
        // comes back from settings, runs checkPermission.
        if (mIsPermissionDialogTriggered) {
            mIsPermissionDialogTriggered = false;
            mWaitPermission = true;
        }
        mPlayTimeTracer.stop();
    }

    /**
     * Handles results from the ad activities, chosen by the type of the current ad and the request
     * code. Rewarded front ads with code 100 start the SDK on success or finish on cancel. Queue
     * ads with code 101 accelerate the queue on success or show the queue page again. Play-time
     * ads with codes 102 and 103 reschedule the next ad card or end play.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentAdInfo != null) {
            if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                if (requestCode == 100) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (mAppSettingInfo != null && mAppSettingInfo.isAdFront) {
                            boolean isAdClick = AdManager.getInstance(getContext()).getAdClick();
                            if (mAdDialogDismiss && isAdClick) {
                                mAdDialogDismiss = false;
                                AdManager.getInstance(getContext()).setAdClick(false);
                                checkoutBriviTorLib();
                            }
                        }
                    } else {
                        finish();
                    }
                }
            } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                    || mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                if (requestCode == 101) {
                    if (resultCode == Activity.RESULT_OK) {
                        LogHelper.d(TAG, "query queue status after video end");
                        getQueueManager().accelerateQueue();
                    } else {
                        LogHelper.d(TAG, "query queue status after video not end");
                        enterQueuePage(AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION);
                    }
                }
            } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                // A completed play-time ad extends play. With commonPlayTime 300 and
                // commonPlayRemind 60, smaller is 240, so the next card is fetched after 240 s.
                // For code 102, if the user tapped the card 20 s into its 60 s window
                // (mPlayAdShowTime 20000), the unused 40 s are added: 240000 + 40000 = 280000 ms.
                if (resultCode == Activity.RESULT_OK) {
                    int playTime = mAppSettingInfo.commonPlayTime;
                    int remind = mAppSettingInfo.commonPlayRemind;
                    int smaller = playTime - remind;
                    if (requestCode == 102) {
                        if (mPlayAdShowTime > 0 && mPlayAdShowTime < remind * 1000L) {
                            mHandler.sendEmptyMessageDelayed(MSG_PLAY_AD_SHOW,
                                    smaller * 1000L + (remind * 1000L - mPlayAdShowTime));
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_PLAY_AD_SHOW, smaller * 1000L);
                        }
                    } else if (requestCode == 103) {
                        mHandler.sendEmptyMessageDelayed(MSG_PLAY_AD_SHOW, smaller * 1000L);
                    }
                } else {
                    if (requestCode == 102) {
                        // A cancelled 102 ad gives back only what was left of the card window.
                        // With a 60 s remind and a tap after 20000 ms, MSG_PLAY_END fires in 40000
                        // ms. If no time is left, the end dialog is shown now.
                        if (mPlayAdShowTime > 0 && mPlayAdShowTime < mAppSettingInfo.commonPlayRemind * 1000L) {
                            mHandler.sendEmptyMessageDelayed(MSG_PLAY_END,
                                    mAppSettingInfo.commonPlayRemind * 1000L - mPlayAdShowTime);
                        } else {
                            PlayDialogHelper.showPlayTimeEndDialog(getActivity(), mPlayAdCard,
                                    mCurrentAdInfo, mAppSettingInfo, mLaunchPkg);
                        }
                    } else if (requestCode == 103) {
                        // A cancelled 103 ad ends the session.
                        finish();
                    }
                }
            }
        }
        // Runs last, so the superclass and its fragments still get every result after the ad
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides whether to show an ad and from which channel. It may first reset the stored play
     * count, then caps it at noClickAdCount: a count of 7 with a limit of 3 is stored as 3. When
     * no click is needed, or ads are off, it goes to handleNoAd. Own ads are used when the setting
     * picks the own channel and adOwn is set. Union ads are used when the original channel is
     * picked, adCommon is set and that SDK has been initialised. Anything else counts as no ad.
     */
    private void initAd() {
        AdManager.getInstance(getContext()).checkResetPlayCount(mAppSettingInfo.isAdResetClickCount);
        int adPlayCount = AdManager.getInstance(getContext()).getGamePlayCount();
        int noClickCount = mAppSettingInfo.noClickAdCount;
        if (adPlayCount > noClickCount) {
            AdManager.getInstance(getContext()).setGamePlayCount(noClickCount);
        }
        boolean adEnable = AdManager.getInstance(getContext()).isAdEnabled();
        if (adEnable) {
            boolean adIsNeedClick = AdManager.getInstance(getContext()).adIsNeedClick(mAppSettingInfo.noClickAdCount);
            if (!adIsNeedClick) {
                handleNoAd();
                return;
            }
            if (mAppSettingInfo.adChannel == AppSettingInfo.AdChannel.TYPE_OWN.ordinal() && mAppSettingInfo.adOwn) { //优先使用自有广告
                initOwnAd();
            } else if (mAppSettingInfo.adChannel == AppSettingInfo.AdChannel.TYPE_ORIGINAL.ordinal() && mAppSettingInfo.adCommon && AdManager.getInstance(getContext()).isOriginAdInited()) { //使用联盟广告
                initCommonAd();
            } else {
                handleNoAd();
            }
        } else {
            handleNoAd();
        }
    }

    /**
     * Counts this play towards the ad count, then continues as if the ad were done: front mode
     * initialises the SDK, post-start mode only offers the share dialog.
     */
    private void handleNoAd() {
        LogHelper.d(TAG, "handleNoAd()");
        int adPlayCount = AdManager.getInstance(getContext()).getGamePlayCount();
        AdManager.getInstance(getContext()).setGamePlayCount(adPlayCount + 1);
        if (mAppSettingInfo.isAdFront) {
            checkoutBriviTorLib();
        } else {
            PlayDialogHelper.tryShowShareDialog(getActivity(), mAppSettingInfo, true, mLaunchPkg);
        }
    }

    /**
     * Starts an ad fetch on mHandler. It first loads this game's ad settings and orientation into
     * the shared AdManager and registers this activity as listener. The result comes back through
     * onFetchAdSuccess or onFetchAdFail. Fetch chains rely on the request type passed here to pick
     * their next step.
     */
    private void initAdData(final AppSettingInfo.AdChannel adChannel, final AdRequest.AdRequestType type) {
        LogHelper.d(TAG, "initAdData() adChannel = %s, type = %s, adPlayTime = %d", adChannel, type, mAppSettingInfo.noClickAdCount);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdManager manager = AdManager.getInstance(getContext());
                manager.setAdSetting(mLaunchPkg, mAppSettingInfo.noClickAdCount, mAppSettingInfo.adEncourageCount, mAppSettingInfo.adEncourageEnd, getRequestedOrientation());
                manager.registerLisenter(CloudPhoneRunningActivity.this);
                manager.fetchAdInfo(getActivity(), adChannel, type);
            }
        });
    }

    /**
     * Sends a fetched ad to the right screen by channel, request type and layout. From the ZAD,
     * DAP and CUBE channels only rewarded front ads are shown. For other channels, common ads need
     * one of four picture or video layouts. Rewarded video layouts go to the ad dialog, the queue
     * dialog with video, or the in-play ad card. Rewarded types without a video layout fall back
     * to a plain queue dialog or to rescheduling the card. A null ad counts as failure.
     */
    @Override
    public void onFetchAdSuccess() {
        LogHelper.d(TAG, "onFetchAdSuccess");
        mCurrentAdInfo = AdManager.getInstance(this).getAdInfo();
        if (mCurrentAdInfo != null) {
            if (mCurrentAdInfo.adChannel == AppSettingInfo.AdChannel.TYPE_ZAD
                    || mCurrentAdInfo.adChannel == AppSettingInfo.AdChannel.TYPE_DAP
                    || mCurrentAdInfo.adChannel == AppSettingInfo.AdChannel.TYPE_CUBE) {
                if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                    showAdDialog();
                } else {
                    onHandleAdFailed();
                }
            } else {
                if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
                    boolean pic = AdHelper.isCommonPic(mCurrentAdInfo.adCommonInfo.layout);
                    boolean picDownload = AdHelper.isCommonPicDownload(mCurrentAdInfo.adCommonInfo.layout);
                    boolean video = AdHelper.isCommonVideo(mCurrentAdInfo.adCommonInfo.layout);
                    boolean videoDownload = AdHelper.isCommonVideoDownload(mCurrentAdInfo.adCommonInfo.layout);
                    if (pic || picDownload || video || videoDownload) {
                        showAdDialog();
                    } else {
                        LogHelper.e(TAG, "adInfo error ad type");
                        onHandleAdFailed();
                    }
                } else if (AdHelper.isEncourageType(mCurrentAdInfo.requestType)) {
                    boolean video = AdHelper.isEncourageVideo(mCurrentAdInfo.adCommonInfo.layout);
                    boolean videoDownload = AdHelper.isEncourageVideoDownload(mCurrentAdInfo.adCommonInfo.layout);
                    if (video || videoDownload) {
                        if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                            showAdDialog();
                        } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                                || mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                            showQueueDialog(true);
                        } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                            showAdGuideCard();
                        }
                    } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION
                            || mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                        // The queue still continues without a video, through a plain queue dialog.
                        showQueueDialog(false);
                    } else if (mCurrentAdInfo.requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                        onFetchAdCardFailed();
                    } else {
                        LogHelper.e(TAG, "adInfo error ad type");
                        onHandleAdFailed();
                    }
                } else {
                    onHandleAdFailed();
                }
            }
        } else {
            LogHelper.d(TAG, "adInfo is null");
            onHandleAdFailed();
        }
    }

    /**
     * Shows the front ad dialog on mHandler. It does nothing if the activity is closing or a
     * dialog is already showing.
     */
    private void showAdDialog() {
        LogHelper.d(TAG, "showAdDialog() ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                // Only one ad dialog at a time: a second fetch result while one is open is
                // dropped.
                if (mAdDialog != null && mAdDialog.isShowing()) {
                    return;
                }
                // The click and dismiss flags are reset here, so the check in onResume and
                // onActivityResult only reflects this dialog.
                AdManager.getInstance(getContext()).setGameRunning(true);
                AdManager.getInstance(getContext()).setAdClick(false);
                mAdDialogDismiss = false;
                mAdDialog = new AdDialog(getActivity(), getRequestedOrientation(), mAppSettingInfo);
                // Back is handled on ACTION_UP only, so one press triggers one handling rather
                // than two (down and up).
                mAdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        LogHelper.d(TAG, "AdDialog onKeyDown");
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                handleAdDialogBackPressed();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                mAdDialog.setCloseListener(new AdDialog.AdDialogCloseListener() {
                    @Override
                    public void clickClose() {
                        // Closing the ad ends the session, and the flag keeps tryCleanUp from
                        // reporting play time.
                        mIsClosedAdAndExitPlay = true;
                        mAdDialog.dismiss();
                        finish();
                    }
                });
                mAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAdDialogDismiss = true;
                    }
                });
                mAdDialog.show();
            }
        });
    }

    /**
     * Back inside the ad dialog. When no click is required, back acts as a normal close: in front
     * mode it starts the SDK, dismisses the dialog and reports by ad type. When a click is
     * required, back only leads towards leaving, through hintExitPlay.
     */
    private void handleAdDialogBackPressed() {
        AdInfo adInfo = AdManager.getInstance(getContext()).getAdInfo();
        boolean adNeedClick = AdManager.getInstance(getContext()).adIsNeedClick(adInfo.adNoClickAdCount);
        if (!adNeedClick) {
            if (mAppSettingInfo != null && mAppSettingInfo.isAdFront) {
                checkoutBriviTorLib();
            }
            mAdDialog.dismiss(); //主动关闭
            if (adInfo.requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                GameRepoter.reportWithAdType(getContext(), "eacg", mLaunchPkg, adInfo.adChannel.ordinal());
            } else if (adInfo.requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
                mAdDialog.adReportWithType("gacc");
            }
        } else {
            hintExitPlay(adInfo.requestType, adInfo.adChannel);
        }
    }

    /**
     * Needs two back presses within 3000 ms to leave. For example, a press at 10000 ms shows the
     * hint; a press at 12500 ms (2500 ms later) dismisses the ad, finishes and sends two reports.
     * A press at 14000 ms after a hint at 10000 ms (4000 ms later) only shows the hint again and
     * restarts the window.
     */
    private void hintExitPlay(AdRequest.AdRequestType requestType, AppSettingInfo.AdChannel adChannel) {
        long curTime = System.currentTimeMillis();
        if (curTime - mBackClickTime > 3000) {
            mBackClickTime = curTime;
            ToastUtils.toast(getActivity(), R.string.gb_cloud_phone_back_tips, Toast.LENGTH_SHORT);
        } else {
            mAdDialog.dismiss(); //主动关闭
            finish();
            if (requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                GameRepoter.reportWithAdType(getContext(), "eacg", mLaunchPkg, adChannel.ordinal());
                GameRepoter.reportWithAdType(getContext(), "eacacz", mLaunchPkg, adChannel.ordinal());
            } else if (requestType == AdRequest.AdRequestType.TYPE_AD_COMMON) {
                mAdDialog.adReportWithType("gacc");
                mAdDialog.adReportWithType("gacacz");
            }
        }
    }

    /**
     * Shows the download-guide dialog in place of play for download-type games. adType is only
     * passed to the report; the callers use 1 to 4. Any queue dialog is closed first, so the
     * download dialog does not sit on top of it.
     */
    private void showDownloadGuideDialog(final int adType, final DownloadManager.DownloadType downloadType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                QueueDialogBuilder.exitQueueDialog(getContext(), mQueueDialog);
                DialogUtils.showDialog(DownloadDialogBuilder.buildDownloadDialog(getActivity(), mAppSettingInfo, downloadType, mGameInfo),
                        DialogUtils.DialogPriority.EXCLUDE_OTHER);
            }
        });
        // The report is sent at once, while the dialog is posted to mHandler.
        GameRepoter.reportWithAdType(getActivity(), "gdds", mLaunchPkg, adType);
    }

    /**
     * Shows the in-play rewarded ad card and gives it commonPlayRemind seconds before MSG_PLAY_END
     * shows the play-time-end dialog. Tapping the icon opens the rewarded ad with request code 102
     * and cancels MSG_PLAY_END. onActivityResult then decides whether play continues.
     */
    private void showAdGuideCard() {
        LogHelper.d(TAG, "showAdGuideCard");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                GameRepoter.reportWithPackage(getActivity(), "gacs", mLaunchPkg);
                DownloadManager manager = DownloadManager.getInstance(getContext());
                mPlayAdViewHolder = manager.initPlayAdView(mPlayAdCard, mPlayAdViewHolder);
                if (mPlayAdViewHolder != null) {
                    manager.setPlayAdCardInfo(mPlayAdViewHolder, mAppSettingInfo.commonPlayTime, mAppSettingInfo.commonPlayRemind);
                    manager.setAdCardCloseListener(mPlayAdViewHolder, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameRepoter.reportWithPackage(getActivity(), "pgacc", mLaunchPkg);
                        }
                    });
                    manager.setAdCardIconListener(mPlayAdViewHolder, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCurrentAdInfo != null && mCurrentAdInfo.videoInfo != null) {
                                GameRepoter.reportWithPackage(getActivity(), "pgace", mLaunchPkg);
                                AdHelper.startEncourageActivity(getActivity(), 102);
                                mHandler.removeMessages(MSG_PLAY_END);
                                // Turns the show timestamp stored below into elapsed milliseconds:
                                // shown at T and tapped at T+20000 gives 20000.
                                mPlayAdShowTime = System.currentTimeMillis() - mPlayAdShowTime;
                            }
                        }
                    });
                }
                // Set when the card appears, before any tap, so the tap handler above subtracts
                // this value.
                mPlayAdShowTime = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_END, mAppSettingInfo.commonPlayRemind * 1000L);
            }
        });
    }

    /**
     * Adds one to the stored show count for this package before showing the float guide;
     * tryShowFloatGuide compares that count with maxDownloadShow.
     */
    private void showDownload() {
        LogHelper.d(TAG, "showDownload()");
        // The count is read and written per package, so each game has its own limit.
        int count = AppConfigMgr.getDownloadShowCount(getActivity(), mGameInfo.getPkgName());
        count++;
        AppConfigMgr.setDownloadShowCount(getActivity(), mGameInfo.getPkgName(), count);
        FloatGuideUtils.showFloatGuide(getActivity(), FloatGuideView.FloatType.DOWNLOAD, mFloatGuideView, mGameInfo, mAppSettingInfo);
        GameRepoter.reportWithPackage(getActivity(), "gdis", mGameInfo.getPkgName());
    }

    /**
     * Shows the download card. Closing it brings it back after downloadAdInterval seconds. Tapping
     * download starts the billing check and cancels that re-show.
     */
    private void showDownloadGuideCard() {
        LogHelper.d(TAG, "showDownloadGuideCard");
        GameRepoter.reportWithPackage(getActivity(), "gdcs", mLaunchPkg);
        DownloadManager manager = DownloadManager.getInstance(getContext());
        DownloadManager.DownloadViewHolder holder = manager.initDownloadView(mDownloadCard, mDownloadViewHolder);
        mDownloadViewHolder = holder;
        if (holder != null) {
            manager.setDownloadCardInfo(mGameInfo, holder);
            manager.setDownloadCloseListener(mDownloadViewHolder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameRepoter.reportWithPackage(getActivity(), "gdcc", mLaunchPkg);
                    mHandler.sendEmptyMessageDelayed(MSG_DOWNALD_AD_SHOW, mAppSettingInfo.downloadAdInterval * 1000L);
                }
            });
            manager.setDownloadListener(mDownloadViewHolder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadDialogBuilder.downloadGameCheckBill(getActivity(), mAppSettingInfo, mGameInfo, 3);
                    mHandler.removeMessages(MSG_DOWNALD_AD_SHOW);
                }
            });
        }
    }

    /**
     * Shows the queue page, locked to portrait. The queue tracer and show report are started only
     * for the first queue entry, not for later updates. Preference order: queueDownApp gives a
     * plain queue dialog; queueAdSwitch fetches a union ad; queueOwnSwitch fetches an own ad;
     * otherwise a plain dialog. With no settings nothing is shown.
     */
    private void enterQueuePage(AdRequest.AdRequestType adRequestType) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (adRequestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION) {
            mQueueTracer = new QueueReport.QueueTracer();
            mQueueTracer.queueDialogShowTime = System.currentTimeMillis();
            QueueReport.queueDialogShowReport(getContext(), mGameInfo.getPkgName());
        }
        if (mAppSettingInfo != null) {
            if (mAppSettingInfo.queueDownApp) {
                showQueueDialog(false);
            } else { //排队中广告>自有广告
                if (mAppSettingInfo.queueAdSwitch) {
                    // The previous ad is kept, so if the union fetch for a queue update fails,
                    // onFetchAdFail can show the queue dialog again with it.
                    mLastAdInfo = mCurrentAdInfo;
                    initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, adRequestType);
                } else if (mAppSettingInfo.queueOwnSwitch) {
                    initAdData(AppSettingInfo.AdChannel.TYPE_OWN, adRequestType);
                } else {
                    showQueueDialog(false);
                }
            }
        }
    }

    /**
     * Fallback chain for a failed ad fetch. A failure on the original channel usually retries on
     * the own channel, or with another request type, when the settings allow it. A failure on the
     * own channel ends the chain. The chain ends in a queue dialog, an ad-card reschedule or
     * onHandleAdFailed, depending on the request type.
     */
    @Override
    public void onFetchAdFail(AppSettingInfo.AdChannel adChannel, AdRequest.AdRequestType requestType, AdManager.AdFetchCode code) {
        LogHelper.d(TAG, "onFetchAdFail: " + code);
        // Queue entry: try an own ad if allowed, else a plain queue dialog.
        if (adChannel == AppSettingInfo.AdChannel.TYPE_ORIGINAL) {
            if (requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION) {
                if (mAppSettingInfo.queueOwnSwitch) {
                    initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION);
                } else {
                    showQueueDialog(false);
                }
            } else if (requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                // Queue update: try an own ad, else reuse the last ad with a video dialog, or a
                // plain dialog if none.
                if (mAppSettingInfo.queueOwnSwitch) {
                    initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION);
                } else {
                    if (mLastAdInfo != null) {
                        mCurrentAdInfo = mLastAdInfo;
                        AdManager.getInstance(getContext()).setAdInfo(mLastAdInfo);
                        showQueueDialog(true);
                    } else {
                        showQueueDialog(false);
                    }
                }
            } else if (requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                // In-play card: try an own ad if adOwn is set, else reschedule the card after a
                // full play period.
                if (mAppSettingInfo.adOwn) {
                    initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_PLAY_EXCITATION);
                } else {
                    onFetchAdCardFailed();
                }
            } else {
                // Front or post-start ad with picture-or-video mode. Example with a click required
                // and noTimesIsEncourage: a failed rewarded fetch retries as a common union ad; a
                // failed common one tries an own common ad if adOwn; if that fails too,
                // onHandleAdFailed runs. Without noTimesIsEncourage, a failed common ad first
                // tries a rewarded one.
                if (mAppSettingInfo.adPicOrVideo) {
                    if (AdManager.getInstance(getContext()).adIsNeedClick(mAppSettingInfo.noClickAdCount)) {
                        if (mAppSettingInfo.noTimesIsEncourage) {
                            if (requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) {
                                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_COMMON);
                            } else if (requestType == AdRequest.AdRequestType.TYPE_AD_COMMON && mAppSettingInfo.adOwn) {
                                initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_AD_COMMON);
                            } else {
                                onHandleAdFailed();
                            }
                        } else {
                            if (requestType == AdRequest.AdRequestType.TYPE_AD_COMMON && mAppSettingInfo.adEncourage) {
                                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_EXCITATION);
                            } else if ((requestType == AdRequest.AdRequestType.TYPE_AD_COMMON
                                    || requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) && mAppSettingInfo.adOwn) {
                                initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_AD_COMMON);
                            } else {
                                onHandleAdFailed();
                            }
                        }
                    } else {
                        if (requestType == AdRequest.AdRequestType.TYPE_AD_COMMON && mAppSettingInfo.adEncourage) {
                            initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_AD_EXCITATION);
                        } else if ((requestType == AdRequest.AdRequestType.TYPE_AD_COMMON
                                || requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION) && mAppSettingInfo.adOwn) {
                            initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_AD_COMMON);
                        } else {
                            onHandleAdFailed();
                        }
                    }
                } else {
                    // Rewarded-only mode: a failed rewarded ad can still fall back to an own
                    // common ad; anything else fails.
                    if (mAppSettingInfo.adEncourage) {
                        if (requestType == AdRequest.AdRequestType.TYPE_AD_EXCITATION && mAppSettingInfo.adOwn) {
                            initAdData(AppSettingInfo.AdChannel.TYPE_OWN, AdRequest.AdRequestType.TYPE_AD_COMMON);
                        } else {
                            onHandleAdFailed();
                        }
                    } else {
                        onHandleAdFailed();
                    }
                }
            }
        } else if (adChannel == AppSettingInfo.AdChannel.TYPE_OWN) {
            // Own-channel failures have no further fallback: queue paths show a dialog and the
            // play card is rescheduled.
            if (requestType == AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION) {
                showQueueDialog(false);
            } else if (requestType == AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION) {
                if (mLastAdInfo != null) {
                    mCurrentAdInfo = mLastAdInfo;
                    AdManager.getInstance(getContext()).setAdInfo(mLastAdInfo);
                    showQueueDialog(true);
                } else {
                    showQueueDialog(false);
                }
            } else if (requestType == AdRequest.AdRequestType.TYPE_PLAY_EXCITATION) {
                onFetchAdCardFailed();
            } else {
                onHandleAdFailed();
            }
        } else {
            onHandleAdFailed();
        }
    }

    /**
     * Tries the in-play ad card again after one full commonPlayTime, for example 300 s gives
     * 300000 ms.
     */
    private void onFetchAdCardFailed() {
        LogHelper.d(TAG, "onFetchAdCardFailed");
        mHandler.sendEmptyMessageDelayed(MSG_PLAY_AD_SHOW, mAppSettingInfo.commonPlayTime * 1000L);
    }

    /**
     * Ends the ad step after failure. In front mode the game still starts while the play count is
     * below noClickAdCount, and the count goes up by one. At the limit it starts only if
     * isAdFailPlay is set, otherwise the acquire-failed dialog appears. For example, with a limit
     * of 3 a count of 2 becomes 3 and play starts; a count of 3 depends on isAdFailPlay. After the
     * game has started, only the count is raised.
     */
    private void onHandleAdFailed() {
        int adPlayCount = AdManager.getInstance(getContext()).getGamePlayCount(); //请求失败
        if (mAppSettingInfo != null && mAppSettingInfo.isAdFront) {
            // Counting failed fetches as plays lets the player reach the no-click limit even when
            // no ad could be shown.
            if (adPlayCount < mAppSettingInfo.noClickAdCount) {
                AdManager.getInstance(getContext()).setGamePlayCount(++adPlayCount);
                checkoutBriviTorLib();
            } else {
                if (mAppSettingInfo.isAdFailPlay) {
                    checkoutBriviTorLib();
                } else {
                    showAcquireDeviceFailedDialog();
                }
            }
        } else {
            if (mAppSettingInfo != null && adPlayCount < mAppSettingInfo.noClickAdCount) {
                AdManager.getInstance(getContext()).setGamePlayCount(++adPlayCount);
            }
        }
    }

    /**
     * Quality callbacks from the SDK are passed to mGameQualityHandle, which startPlay creates.
     * Callbacks that come before that are only logged.
     */
    @Override
    public void onQualityChange(int quality) {
        LogHelper.d(TAG, "onQualityChange: " + quality);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onQualityChange(quality);
        }
    }

    @Override
    public void onBitrateChange(int bitrate) {
        LogHelper.d(TAG, "onBitrateChange: i = " + bitrate);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onBitrateChange(bitrate);
        }
    }

    @Override
    public void onResolutionChange(int width, int height) {
        LogHelper.d(TAG, "onResolutionChange: i = " + width + ", i1 = " + height);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onResolutionChange(width, height);
        }
    }

    @Override
    public void onFPSChange(int fps) {
        LogHelper.d(TAG, "onFPSChange: i = " + fps);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onFPSChange(fps);
        }
    }

    @Override
    public void onEncodeChange(int encode) {
        LogHelper.d(TAG, "onEncodeChange: i = " + encode);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onEncodeChange(encode);
        }
    }

    @Override
    public void onMaxIdrChange(int maxIdr) {
        LogHelper.d(TAG, "onMaxIdrChange: i = " + maxIdr);
        if (mGameQualityHandle != null) {
            mGameQualityHandle.onMaxIdrChange(maxIdr);
        }
    }

    /**
     * Screen changes are only logged.
     */
    @Override
    public void onScreenChange(int screen) {
        LogHelper.d(TAG, "onScreenChange: i = " + screen);
    }

    /**
     * Updates the latest ping and the rolling average, refreshes the UI on mHandler and reports
     * the first sample once. The average needs at least two samples and uses integer division:
     * [80, 121] gives 100, [80, 120, 100] gives 100. With a single sample mAveragePing stays 0,
     * which updatePing treats as not ready.
     */
    @Override
    public void onNetworkDelay(final int smallDelay) {
        LogHelper.d(TAG, "onNetworkDelay: " + smallDelay + " ms");
        mCurrentPing = smallDelay;
        mPingList.add(smallDelay);
        int size = mPingList.size();
        if (size > 1) {
            int sum = 0;
            for (int i = 0; i < size; i++) {
                sum += mPingList.get(i);
            }
            mAveragePing = sum / size;
        }
        // Tracer and menu updates go through mHandler; the menu ping and warnings are only updated
        // while in the foreground.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mGameStatusTracer != null && mGameStatusTracer.isStarted()) {
                    mGameStatusTracer.onNetworkDelayUpdate(smallDelay);
                }
                if (mIsForeground) {
                    updatePing();
                }
            }
        });
        if (mDelayReport) {
            GameRepoter.reportNetworkDelay(getActivity(), "gond", smallDelay);
            mDelayReport = false;
        }
    }

    /**
     * Frame-rate samples go to the status tracer only after it has started, which happens at play
     * success.
     */
    @Override
    public void onFrameInfo(int fps, int size) {
        LogHelper.d(TAG, "onFrameInfo: fps = " + fps + ", size = " + size);
        if (mGameStatusTracer != null && mGameStatusTracer.isStarted()) {
            mGameStatusTracer.onFpsUpdate(fps);
        }
    }

    /**
     * A screenshot fills the feedback card. Tapping it opens feedback with the screenshot path and
     * hides the card. The device id is null if no device has been accepted yet.
     */
    @Override
    public void onScreenShotTaken(final String path) {
        LogHelper.d(TAG, "onScreenShotTaken: " + path);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = mDeviceInfo != null ? mDeviceInfo.getDeviceId() : null;
                FeedBackManager.getInstance().startFeedBackActivity(getActivity(), mGameInfo.getPkgName(), deviceId, path);
                if (mFeedBackCardView != null) {
                    mFeedBackCardView.setVisibility(View.GONE);
                }
            }
        };
        FeedBackManager.getInstance().setFeedBackCardImage(mFeedBackCardView, path, listener);
    }

    /**
     * Handles messages from the remote side. The data is parsed into a map, and its action key
     * picks the handler. A missing or empty action is ignored. An unknown action makes
     * OperationAction.valueOf throw, which the catch logs, so unexpected messages never end the
     * session.
     */
    @Override
    public void onTransparentMsg(int type, String data, String serviceName) {
        Map<String, String> map = DataTransferUtils.parsrData(data);
        LogHelper.d(TAG, String.format("onTransparentMsgSuccess: type = %d data = %s  service = %s ", type, map.toString(), serviceName));
        String action = map.get("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        try {
            OperationAction operationAction = OperationAction.valueOf(action);
            switch (operationAction) {
                case AUTOBOX:
                    onHandleAutoBoxData(map);
                    break;
                case CLIENT_AUTH:
                    // The remote side asks for an account auth; it is done only when auto login is
                    // enabled, on the in-game path (isStartAuth false).
                    if (mAppSettingInfo != null && mAppSettingInfo.isBaiduAutoLogin()) {
                        startAccountAuth(false);
                    }
                    break;
                case CLIENT_PAY:
                    AuthManager.getInstance(getContext()).launchPayApp(getActivity(), map, mLaunchPkg);
                    break;
                case RECORD_RESULT:
                    RecorderManager.getInstance().handleRecordResult(getActivity(), map, mGameInfo, mMenuView);
                    break;
                case CAPTURE_RESULT:
                    RecorderManager.getInstance().handleCaptureResult(getActivity(), map, mGameInfo, mMenuView);
                    break;
                case UPLOAD_VIDEO_RESULT:
                    RecorderManager.getInstance().handleUploadVideoResult(getContext(), map);
                    break;
                case UPLOAD_IMAGE_RESULT:
                    RecorderManager.getInstance().handleUploadImageResult(getContext(), map);
                    break;
                case VIDEO_THUMB_RESULT:
                    RecorderManager.getInstance().handleUploadThumbResult(getContext(), map);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHandleAutoBoxData(final Map<String, String> params) {
    }

    @Override
    public void onTransparentMsgFailed(int errorCode, int type, String serviceName) {
        LogHelper.e(TAG, String.format("onTransparentMsgFailed: errcode = %d type = %s " +
                " serviceName = %s ", errorCode, type, serviceName));
        GameRepoter.reportTransferMsgError(CloudPhoneRunningActivity.this, mGameInfo.getPkgName(), type, errorCode);
    }

    /**
     * Only timeout type 2 is handled, and the finish is posted to mHandler with a closing check,
     * because this callback comes from the SDK.
     */
    @Override
    public void onTimeOut(int timeOutType, long timeOutSecond) {
        LogHelper.d(TAG, "onTimeOut() type = %d, timout = %d", timeOutType, timeOutSecond);
        // type 2: no user operation
        if (2 == timeOutType) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishOrDestroy()) {
                        return;
                    }
                    ToastUtils.toast(getActivity(), R.string.gb_game_no_ops_timeout_quit_text, Toast.LENGTH_LONG);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackStack() {
        finish();
    }

    private QueueManager getQueueManager() {
        return QueueManager.getInstance(getContext());
    }

    /**
     * Shows the menu ping and, after at least 5000 ms of play with an average above 240 ms, a
     * one-time warning. If the selected quality is low (0 or less), a plain toast; otherwise a
     * clickable toast that opens the resolution dialog. For example, an average of 260 at 3 s of
     * play only logs; the same average at 6 s warns.
     */
    private void updatePing() {
        mMenuView.onPingChanged(mCurrentPing);

        // No average until two samples are in, so no warning can be based on a single reading.
        if (mAveragePing <= 0) { // not initialized
            return;
        }

        long playDuration = 0;
        if (mStartPlayTime > 0) {
            playDuration = System.currentTimeMillis() - mStartPlayTime;
        }

        if (mAveragePing > 240) {
            if (playDuration > PING_WARNING_TIME_THRES) {
                if (mMenuView.getSelectedGameQuality() <= 0) {
                    if (!mPingHighWarnedLowQualityWarned) {
                        mPingHighWarnedLowQualityWarned = true;
                        ToastUtils.toast(this, R.string.gb_game_high_ping_low_quality_warn, Toast.LENGTH_LONG);
                        LogHelper.d(TAG, String.format("updatePing() 低画质状态提示!"));
                    }
                } else {
                    if (!mPingHighWarnedNotLowQualityWarned) {
                        mPingHighWarnedNotLowQualityWarned = true;
                        mClickableToast = ToastUtils.toastClickable(this, R.string.gb_game_high_ping_not_low_quality_warn,
                                R.string.gb_game_high_ping_not_low_quality_warn_click, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (isFinishOrDestroy()) {
                                            return;
                                        }
                                        mMenuView.showResolutionDialog();
                                        if (mClickableToast != null) {
                                            mClickableToast.cancel();
                                        }
                                    }
                                }, Toast.LENGTH_LONG);
                        LogHelper.d(TAG, String.format("updatePing() 非低画质状态提示!"));
                    }
                }
            } else {
                LogHelper.d(TAG, String.format("updatePing() 游戏开始前 %d s 不提示！", (PING_WARNING_TIME_THRES / 1000)));
            }
        }
    }

    /**
     * Auth for auto login. If the user has not yet allowed auth for this package, a permission
     * dialog is shown, and granting it fetches the token; otherwise the token is fetched directly.
     * isStartAuth is passed through to getAccessToken.
     */
    private void startAccountAuth(final boolean isStartAuth) {
        if (!AuthManager.getInstance(getActivity()).getGameAuth(mLaunchPkg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AuthDialogBuilder.PermitAuthCallback cb = new AuthDialogBuilder.PermitAuthCallback() {
                        @Override
                        public void onPermitAuth() {
                            getAccessToken(isStartAuth);
                        }
                    };
                    if (!isFinishOrDestroy()) {
                        DialogUtils.showDialog(AuthDialogBuilder.buildAuthDialog(getActivity(), mGameInfo, cb),
                                DialogUtils.DialogPriority.EXCLUDE_OTHER);
                        GameRepoter.reportWithPackage(getContext(), "gasa", mLaunchPkg);
                    }
                }
            });
        } else {
            getAccessToken(isStartAuth);
            GameRepoter.reportWithPackage(getContext(), "gaaa", mLaunchPkg);
        }
    }

    /**
     * Loads the game record and settings, then continues to login or the ad step. The cached icon
     * is shown at once. A pool task fetches server info (from the queue manager when launched from
     * the queue) and picks the app key and auto-login prep from the settings. It then posts the
     * next step to mHandler. A failed fetch (IOException) goes to the no-network path; a fetch
     * that returns nothing is an init error.
     */
    private void checkGameStatus() {
        LogHelper.d(TAG, "checkGameStatus() pkg = " + mLaunchPkg);
        mHardwareManager = HardwareManager.getInstance(getActivity());
        mHardwareManager.setCallBack(playCallBack);
        // The start time of the whole launch; onReceiverBuffer reports the time from here to the
        // first buffer.
        mStartLaunchTime = System.currentTimeMillis();
        final ImageDownloader downloader = new ImageDownloader(getActivity());
        GameInfo gameInfo = GameManager.getInstance(getContext()).getGameByCache(mLaunchPkg);
        if (gameInfo != null && gameInfo.getIconUrl() != null) {
            downloader.download(gameInfo.getIconUrl(), mLoadingIcon);
        }
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                GameInfo serverGameInfo = null;
                boolean isFetchOk = false;
                try {
                    // Fetch problems are told apart: isFetchOk stays false only when an
                    // IOException was thrown.
                    if (mIsFromQueue) {
                        serverGameInfo = QueueManager.getInstance(getContext()).getGameInfo();
                    } else {
                        serverGameInfo = GameManager.getInstance(getContext()).fetchGame(mLaunchPkg);
                    }
                    isFetchOk = true;
                } catch (IOException e) {
                }
                LogHelper.d(TAG, "checkGameStatus() isFetchOk? %b, serverGameInfo = %s", isFetchOk, serverGameInfo);
                if (serverGameInfo != null) {
                    mGameInfo = serverGameInfo;
                    AppSettingInfo appSettingInfo = GameManager.getInstance(getContext()).fetchAppSettingInfo(serverGameInfo);
                    LogHelper.d(TAG, "checkGameStatus() appSettingInfo = " + appSettingInfo);
                    mAppSettingInfo = appSettingInfo;
                    mLoadingManager.startLoadingTips(mLoadingTips, mAppSettingInfo);
                    if (mAppSettingInfo != null) {
                        // Member games use the member app key for HTTP calls; all others clear it.
                        if (mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
                            HttpUtils.setAppKey(ServerUrl.MEMBER_APPKEY);
                        } else {
                            HttpUtils.setAppKey(null);
                        }
                        if (mAppSettingInfo.isAutoLogin()) {
                            AuthManager.getInstance(getContext()).setAutoLoginCheckInfo();
                            AuthManager.getInstance(getContext()).getOutNetIp();
                        } else {
                            if (mAppSettingInfo.isBaiduAutoLogin()) {
                                AuthManager.getInstance(getContext()).getOutNetIp();
                            }
                        }
                        GameRepoter.reportWithAdType(getContext(), "gpgt", mLaunchPkg, mAppSettingInfo.gamePlayType);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mGameInfo.getIconUrl())) {
                                downloader.download(mGameInfo.getIconUrl(), mLoadingIcon);
                            }
                            mMenuView.setGameInfoAndSetting(getActivity(), mGameInfo, mAppSettingInfo);
                            // If the game can be opened locally, the cloud flow stops here.
                            // Otherwise Baidu auto-login or member games need a logged-in account
                            // first, and the others go straight on.
                            if (!GamePlayUtils.tryLaunchLocalGame(getActivity(), mAppSettingInfo, mGameInfo)) {
                                if (mAppSettingInfo != null && (mAppSettingInfo.isBaiduAutoLogin()
                                        || mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal())) {
                                    checkBaiduAccountLogin();
                                } else {
                                    onLoginSuccess();
                                }
                            }
                        }
                    });
                } else {
                    final boolean isFetchSuccess = isFetchOk;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.e(TAG, "checkGameStatus() Can't get gameinfo! package = " +
                                    mLaunchPkg + ", isFetchSuccess = " + isFetchSuccess);
                            // A fetch that worked but returned no game closes the screen; a failed
                            // fetch is treated as no network, which respects mIsRetry.
                            if (isFetchSuccess) {
                                onGameInitError(false, "no game info for " + mLaunchPkg);
                            } else {
                                GamePlayUtils.onNoNetwork(getActivity(), mLaunchPkg, mIsRetry);
                            }
                            GameRepoter.reportWithPackage(getActivity(), "grige", mLaunchPkg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the countdown ring on mHandler. It records whether the countdown belongs to member
     * time, so onResume after the member center can call handleCountDowning.
     */
    private void showCountDownView(final int arg1, final boolean isFromMember) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMemberCountDowning = isFromMember;
                mCountView.setVisibility(View.VISIBLE);
                mCountView.setCount(arg1);
                mCountView.start();
            }
        });
    }

    /**
     * Configures the SDK for play, attaches a new PlayFragment to the video container and
     * schedules startPlay. The idle time comes from the front disconnect setting, used for both
     * arguments, or 300 when none is set. commitAllowingStateLoss lets the fragment be added even
     * after the state was saved. MSG_START_PLAY is sent after the fragment is bound, so play
     * starts once it is attached.
     */
    public void startCloudPhone() {
        mStartGameTime = System.currentTimeMillis();
        mPlayFragemnt = new PlayFragment();

        BriviTorSDKManager.setPlayListener(this);
        BriviTorSDKManager.setPlayType(true);
        BriviTorSDKManager.setOnSwitchQualityListener(this);
        if (mAppSettingInfo != null && mAppSettingInfo.getPlayDisconnectTimeFront() > 0) {
            BriviTorSDKManager.setNoOpsDelayTime(mAppSettingInfo.getPlayDisconnectTimeFront(), mAppSettingInfo.getPlayDisconnectTimeFront());
        } else {
            BriviTorSDKManager.setNoOpsDelayTime(300L, 300L);
        }

        if (!isFinishOrDestroy()) {
            try {
                getFragmentManager().beginTransaction().add(R.id.container, mPlayFragemnt).commitAllowingStateLoss();
                BriviTorSDKManager.bundleFragment(mPlayFragemnt);
                mHandler.sendEmptyMessage(MSG_START_PLAY);
            } catch (Exception e) {
                LogHelper.e(TAG, "startCloudPhone() ERROR", e);
            }
        }
    }

    /**
     * Starts streaming on the accepted device with its default quality. Game devices launch the
     * demo package from the game info, other devices launch mLaunchPkg; an empty package closes
     * the screen. After play is requested, it creates the quality handle for the quality callbacks
     * and the menu, then tells the host handler.
     */
    private void startPlay() {
        boolean notGameDevice = mDeviceType != DeviceInfo.DeviceType.GAME;
        String launchPkg = mDeviceType == DeviceInfo.DeviceType.GAME ? mGameInfo.getDemoPkgName() : mLaunchPkg;
        GameQualityInfo qualityInfo = mDeviceInfo.getDefaultGameQuality();
        LogHelper.d(TAG, String.format("startPlay() launchPkg = %s, deviceInfo = %s, gameQualityInfo = %s",
                launchPkg, mDeviceInfo, qualityInfo));
        if (TextUtils.isEmpty(launchPkg)) {
            onGameInitError(false, "no launching pkg specified");
            return;
        }
        LogHelper.d(TAG, "mDeviceInfo: " + mDeviceInfo);
        BriviTorSDKManager.play(mDeviceInfo.getToken(), qualityInfo.getPicQuality(), launchPkg,
                qualityInfo.getSound(), notGameDevice, qualityInfo.getCompressionType(),
                qualityInfo.getResolution(), qualityInfo.getBitRate(),
                qualityInfo.getMaxFrameRate(), qualityInfo.getGOP());
        mGameQualityHandle = GameManager.GameQualityHandle.init(qualityInfo);
        mMenuView.setGameQualityHandle(mGameQualityHandle, mDeviceInfo.getDefaultGameQualityIndex());
        GamePlayHandler handler = GameBoxManager.getGamePlayHandler();
        if (handler != null) {
            handler.onGamePlayed(mLaunchPkg);
        }
    }

    /**
     * Storing the device on mGameInfo lets onGamePlayingError hand it to setLastPlayingErrorGame,
     * so a later startAcquirePhone can reuse it.
     */
    public void handleDeviceAcquireSuccess(DeviceInfo deviceInfo) {
        LogHelper.d(TAG, "handleDeviceAcquireSuccess() DeviceInfo = " + deviceInfo.toString());
        // Only the first device is accepted. Queue results, member info, the reuse path and the
        // acquire callback can each deliver one, and any later one is logged and dropped. The flag
        // is set after onGameInitSuccess, so it also stops checkoutBriviTorLib from initialising
        // again.
        if (!mStartPlayRequested) {
            mDeviceInfo = deviceInfo;
            mGameInfo.setDeviceInfo(mDeviceInfo);
            onGameInitSuccess();
            mStartPlayRequested = true;
        } else {
            LogHelper.error("INIT-WARNING", "multi start cloudPhone!");
        }
    }

    /**
     * Runs when the user comes back from the member center during the countdown. A formal member
     * has the countdown seconds charged; if the reply is still formal, the ring and dialog are
     * cleared, the tracer restarts and the reminders are rescheduled. For an experience member,
     * member info is queried, and only an upgrade to formal stops the countdown.
     */
    private void handleCountDowning() {
        if (mMemberInfo != null) {
            if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                MemberManager.IMemberInfoCallback callback = new MemberManager.IMemberInfoCallback() {
                    @Override
                    public void onMemberInfoResult(MemberInfo memberInfo) {
                        if (memberInfo != null) {
                            if (memberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                                mMemberInfo = memberInfo;
                                dismissCountDownView(false);
                                mMemberTimeTracer.reset();
                                mMemberTimeTracer.start();
                                if (mMemberForDialog != null && mMemberForDialog.isShowing()) {
                                    mMemberForDialog.dismiss();
                                }
                                startTimeRemind(true);
                            }
                        }
                    }
                };
                getMember().subMemberTime(mLaunchPkg, GAME_COUNT_DOWN_TIME, false, false, callback);
            } else if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                getMember().queryMemberInfo(mLaunchPkg, new MemberManager.IMemberInfoCallback() {
                    @Override
                    public void onMemberInfoResult(MemberInfo memberInfo) {
                        if (memberInfo != null) {
                            if (memberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                                mMemberInfo = memberInfo;
                                mAppSettingInfo.mIsMember = true;
                                dismissCountDownView(true);
                                if (mMemberExDialog != null && mMemberExDialog.isShowing()) {
                                    mMemberExDialog.dismiss();
                                }
                                startTimeRemind(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels the countdown ring; after an experience member upgrades, the member guide float is
     * closed too.
     */
    private void dismissCountDownView(final boolean isExperience) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCountView.cancelCount();
                if (isExperience) {
                    mFloatGuideView.dismiss();
                }
            }
        });
    }

    /**
     * Failure screen for device problems. Download-type games get the download guide; the others
     * get a dialog whose dismissal finishes through onGameInitError(false). Any queue dialog is
     * closed first.
     */
    private void showAcquireDeviceFailedDialog() {
        LogHelper.d(TAG, "showAcquireDeviceFailedDialog");
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
            showDownloadGuideDialog(4, DownloadManager.DownloadType.DEVICE_FAIL);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishOrDestroy()) {
                        return;
                    }
                    QueueDialogBuilder.exitQueueDialog(getContext(), mQueueDialog);
                    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onGameInitError(false, "device acquire error");
                        }
                    };
                    DialogUtils.showDialog(GameDialogBuilder.buildAcquireDeviceFailedDialog(getActivity(), dismissListener),
                            DialogUtils.DialogPriority.EXCLUDE_OTHER);
                }
            });
        }
    }

    /**
     * Arms the background idle finish, only while in the background with play running. The
     * previous one is removed first, so there is never more than one. Example:
     * getPlayDisconnectTimeBack 120 gives 120000 ms; 0 or no settings gives 180000 ms.
     */
    private void tryScheduleBackNoOpsTimeout() {
        LogHelper.d(TAG, String.format("tryScheduleBackNoOpsTimeout() mIsForeground = %b, mPlaySuccessed = %s", mIsForeground, mPlaySuccessed));
        if (!mIsForeground && mPlaySuccessed) {
            mHandler.removeCallbacks(mNoOpsTimeout);
            if (mAppSettingInfo != null && mAppSettingInfo.getPlayDisconnectTimeBack() > 0) {
                mHandler.postDelayed(mNoOpsTimeout, mAppSettingInfo.getPlayDisconnectTimeBack() * 1000);
                LogHelper.d(TAG, String.format("tryScheduleBackNoOpsTimeout() schedule finish after %d ms",
                        mAppSettingInfo.getPlayDisconnectTimeBack() * 1000));
            } else {
                mHandler.postDelayed(mNoOpsTimeout, NO_OPS_DELAY_BACKGROUND_TIMEOUT);
                LogHelper.d(TAG, String.format("tryScheduleBackNoOpsTimeout() schedule finish after %d ms",
                        NO_OPS_DELAY_BACKGROUND_TIMEOUT));
            }
        }
    }

    /**
     * Finishes the activity after the idle limit, unless it is already closing; onStart cancels it
     * when the user comes back.
     */
    public Runnable mNoOpsTimeout = new Runnable() {
        @Override
        public void run() {
            LogHelper.d(TAG, "mNoOpsTimeout running ...");
            if (isFinishOrDestroy()) {
                return;
            }
            ToastUtils.toast(getActivity(), R.string.gb_game_no_ops_timeout_quit_text, Toast.LENGTH_LONG);
            finish();
        }
    };

    /**
     * Gets a device on a pool thread. If this package may reuse the device from the last failed
     * play and that device is known, it is taken straight away. Otherwise, on the first call only,
     * a new game device is requested with extra parameters, and the result comes back through
     * onDeviceAcquireSuccess or onDeviceAcquireFail.
     */
    private void startAcquirePhone() {
        LogHelper.d(TAG, "startAcquirePhone() mAcquireDeviceRequested = %b", mAcquireDeviceRequested);
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                mAcquireDeviceTime = System.currentTimeMillis();
                if (GamePlayUtils.canReuseDevice(getContext(), mLaunchPkg)) {
                    GameInfo lastPlayGameInfo = GameManager.getInstance(getContext()).getLastPlayingErrorGame();
                    if (lastPlayGameInfo != null) {
                        DeviceInfo deviceInfo = lastPlayGameInfo.getDeviceInfo();
                        if (deviceInfo != null) {
                            LogHelper.d(TAG, "startAcquirePhone() use lastPlayErrorGame device!");
                            onDeviceAcquireSuccess(deviceInfo);
                            return;
                        }
                    }
                } else if (!mAcquireDeviceRequested) {
                    // Request parameters: the game id, an account-exception flag when one was
                    // reported for this package, account backup, playQueue set to false when the
                    // host has its own queue handler (true otherwise), and the IMEI when it can be
                    // read.
                    Map<String, Object> extra = new HashMap<String, Object>();
                    extra.put("appId", mGameInfo.getGid());
                    if (AppConfigMgr.isAccountExceptionReported(getActivity(), mGameInfo.getPkgName())) {
                        extra.put("accountExceptionReport", true);
                    }
                    extra.put("accountBackup", true);
                    if (GameBoxManager.getGameQueueHandler() != null) {
                        extra.put("playQueue", false);
                    } else {
                        extra.put("playQueue", true);
                    }
                    String imei = DeviceUtils.getIMEIFromSystem(getActivity());
                    if (!TextUtils.isEmpty(imei)) {
                        extra.put("imei", imei);
                    }
                    LogHelper.d(TAG, "startAcquirePhone() request new device! params = %s",
                            extra);
                    DeviceManager.getInstance(getContext()).acquireDevice(DeviceInfo.DeviceType.GAME, extra,
                            CloudPhoneRunningActivity.this);
                    // Set after the request is sent, so a repeat call logs a warning instead of
                    // asking again.
                    mAcquireDeviceRequested = true;
                } else {
                    LogHelper.error("INIT-WARNING", "acquire multi device!");
                }
            }
        });
    }

    /**
     * Handles a failed device request. A negative code means no network. For code 1 with queue
     * info on a common-play game, the player joins the queue, either inside this screen or through
     * host handlers. Code 3 starts the time-out flow, download games get the guide, and everything
     * else gets the failed dialog.
     */
    @Override
    public void onDeviceAcquireFail(int errCode, DeviceInfo deviceInfo) {
        LogHelper.d(TAG, "onDeviceAcquireFail() code = " + errCode + ", info = " + deviceInfo);
        CloudPhoneRepoter.reportDeviceError(getActivity(), "game",
                "prpgpf", mLaunchPkg, errCode);
        if (errCode >= 0) {
            if (isFinishOrDestroy()) {
                return;
            }
            GameQueueInfo queueInfo = deviceInfo != null ? deviceInfo.getQueueInfo() : null;
            int playType = -1;
            if (mAppSettingInfo != null) {
                playType = mAppSettingInfo.gamePlayType;
            }
            // code 1: no device available, code 3: play time used up
            if (errCode == 1 && queueInfo != null && playType == AppSettingInfo.GamePlayType.COMMON_PLAY_TYPE.ordinal()) {
                // With isPlayQueue the queue runs inside this activity. It registers for queue
                // updates, joins with the server rank and wait time, and shows the queue page.
                if (mAppSettingInfo != null) {
                    QueueManager.QueuePlayInfo queuePlayInfo = new QueueManager.QueuePlayInfo(mGameInfo, deviceInfo, mAppSettingInfo.queueUpdateInterval);
                    if (queueInfo.isPlayQueue) {
                        getQueueManager().registerQueueMoniter(this);
                        QueueManager.RankInfo rankInfo = new QueueManager.RankInfo(queueInfo.queueRanking, queueInfo.queueWaitTime);
                        getQueueManager().joinQueue(queuePlayInfo, rankInfo);
                        enterQueuePage(AdRequest.AdRequestType.TYPE_QUEUE_EXCITATION); //排队弹窗处理
                    } else {
                        // Without an in-app queue, the host ad handler and then the host queue
                        // handler may take over. If neither does, the failed dialog is shown.
                        boolean isQueueing = false;
                        if (queueInfo.supportPlayQueue) {
                            QueueManager.QueueInfo queueInfoResponse = new QueueManager.QueueInfo(queueInfo.queueRanking, queueInfo.queueWaitTime);
                            GameAdHandler handler = GameBoxManager.getGameAdHandler();
                            if (handler != null && handler.handleQueueAd(getActivity(), queueInfoResponse, queuePlayInfo, mLoadingStub, mWKInjector)) {
                                isQueueing = true;
                            }
                            GameQueueHandler queueHandler = GameBoxManager.getGameQueueHandler();
                            if (!isQueueing && queueHandler != null) {
                                isQueueing = true;
                                queueHandler.handleGameQueue(getActivity(), queueInfoResponse, queuePlayInfo);
                            }
                        }
                        if (!isQueueing) {
                            showAcquireDeviceFailedDialog();
                        }
                    }
                } else {
                    showAcquireDeviceFailedDialog();
                }
            } else if (errCode == 3) {
                // true tells handleTimeOut that the timeout came from acquiring the device, which
                // picks a different download-guide type.
                handleTimeOut(true);
            } else if (playType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
                showDownloadGuideDialog(4, DownloadManager.DownloadType.DEVICE_FAIL);
            } else {
                showAcquireDeviceFailedDialog();
            }
        } else {
            GamePlayUtils.onNoNetwork(getActivity(), mLaunchPkg, mIsRetry);
        }
    }

    /**
     * Hands the device to the single-accept gate, then reports how long acquiring took since
     * mAcquireDeviceTime.
     */
    @Override
    public void onDeviceAcquireSuccess(DeviceInfo deviceInfo) {
        LogHelper.d(TAG, "onDeviceAcquireSuccess() DeviceInfo = " + deviceInfo.toString());
        handleDeviceAcquireSuccess(deviceInfo);
        GameRepoter.reportGameUsedTime(getActivity(), "gadt", mLaunchPkg, System.currentTimeMillis() - mAcquireDeviceTime);
    }

    /**
     * First step after a device is accepted. It stores the current network type as the baseline
     * for the receiver, registers the connectivity receiver (unregistered in onDestroy), reports
     * the playing event, then continues with Baidu auth or account config.
     */
    private void onGameInitSuccess() {
        LogHelper.d(TAG, "onGameInitSuccess() ");
        mLastNetworkType = NetworkUtils.getNetworkType(this);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkChangeReceiver, intentFilter);

        reportEvent(this, "yun_game_playing");

        if (mAppSettingInfo != null && mAppSettingInfo.isBaiduAutoLogin()) {
            startAccountAuth(true);
        } else {
            startAccountConfig();
        }
    }

    /**
     * Init failures. With retry, the SDK is cleaned up while the device is kept
     * (tryCleanUp(false)), and a retry or download dialog appears. Without retry, the activity
     * finishes. Both log the error tip.
     */
    private void onGameInitError(boolean isRetry, String errorTip, String errorCode) {
        LogHelper.d(TAG, "onGameInitError() retry? " + isRetry);
        if (isRetry) {
            tryCleanUp(false);
            if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
                showDownloadGuideDialog(3, DownloadManager.DownloadType.PLAY_ERROR);
            } else {
                showErrorRetryDialog(mLaunchPkg, errorCode);
            }
        } else {
            finish();
        }
        LogHelper.error("INIT-ERROR", String.format("%s!", errorTip));
    }

    private void onGameInitError(boolean isRetry, String errorTip) {
        onGameInitError(isRetry, errorTip, null);
    }

    /**
     * Play failures. The game is stored as the last failed game so a retry can reuse its device.
     * The rest runs on mHandler: with retry, cleanup releases the device only when it cannot be
     * reused, then a retry or download dialog; without retry, finish.
     */
    private void onGamePlayingError(final boolean isRetry, ErrorInfo errorInfo) {
        LogHelper.e(TAG, String.format("onGamePlayingError() retry? %b, errorInfo = %s, networkType = %d",
                isRetry, errorInfo, NetworkUtils.getNetworkType(this)));
        final String errCode = errorInfo != null ? String.valueOf(errorInfo.getErrorCode()) : null;
        LogHelper.error("PLAY-ERROR", String.format("errCode = %s", errCode));
        mPlayFailed = true;
        GameManager.getInstance(getContext()).setLastPlayingErrorGame(mGameInfo);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                if (isRetry) {
                    boolean isReuse = GamePlayUtils.canReuseDevice(getContext(), mLaunchPkg);
                    tryCleanUp(!isReuse);
                    if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
                        showDownloadGuideDialog(4, DownloadManager.DownloadType.PLAY_ERROR);
                    } else {
                        showErrorRetryDialog(mLaunchPkg, errCode);
                    }
                } else {
                    // 游戏异常退出
                    finish();
                }
            }
        });
    }

    /**
     * Error codes are shown unless the settings turn them off; with no settings they are shown.
     */
    private void showErrorRetryDialog(String pkg, String errCode) {
        boolean showErrorCode = mAppSettingInfo != null ? mAppSettingInfo.showErrorCode : true;
        PlayDialogHelper.showRetryDialog(getActivity(), mLaunchPkg, !showErrorCode ? null : errCode);
    }

    /**
     * Marks play as started and sets up the session: timers, tracers, background timeout, feedback
     * screenshots and recording. It clears the last-error game so the next launch will not reuse a
     * device. On mHandler it swaps the loading UI for the video and menu. Then it runs the
     * settings-driven steps and tells the injector that play started.
     */
    private void onGamePlayingSuccess() {
        LogHelper.d(TAG, String.format("onGamePlayingSuccess() isPlaySuccessed? %b", mPlaySuccessed));
        mPlaySuccessed = true;
        startTimeRemind(true);
        tryScheduleBackNoOpsTimeout();
        mPlayTimeTracer.start();
        mGameStatusTracer.start();
        if (mMemberTimeTracer != null) {
            mMemberTimeTracer.start();
        }

        // A working session means no failed device is left to reuse.
        GameManager.getInstance(this).setLastPlayingErrorGame(null);
        if (mAppSettingInfo != null && mAppSettingInfo.isQuickFeedback) {
            // register screenshot callback
            FeedBackManager.getInstance().register(this);
        }
        // Recording is set up after an 800 ms delay, and onHandleAppSettings posts another init
        // with the same delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Recorder.initRecord();
            }
        }, 800);

        AutoBoxManager.sendGameAction(mGameInfo, mAppSettingInfo, "game_start");
        AutoBoxManager.sendGameAction(mGameInfo, mAppSettingInfo, "game_start", OperationAction.CUSTOM_DATA, mGameInfo.getPkgName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDeviceType == DeviceInfo.DeviceType.GAME) {
                    CloudPhoneRepoter.reportDeviceSuccess(getContext(), "game", "prgc", mLaunchPkg);
                    if (mIsRetry) {
                        CloudPhoneRepoter.reportDeviceSuccess(getContext(), "phone", "gppedos", mLaunchPkg);
                    }
                }
                // The play start time is taken when the loading view is hidden; updatePing
                // measures play duration from it and onDestroy saves it.
                mStartPlayTime = System.currentTimeMillis();
                mLoadingLL.setVisibility(View.GONE);
                mDotLoading.quit();
                AccountHelper.dismissAccountChooseView(getContext(), mLoadingManager, mAccountPanel);
                mLoadingManager.destroyStartLoading();
                mVideoContainer.setVisibility(View.VISIBLE);
                mMenuView.setVisibility(View.VISIBLE); //显示FloatMenuView
                mMenuView.onNetworkTypeChanged(NetworkUtils.getSimpleNetworkType(getActivity()));
                mFloatGuideView.dismiss();
            }
        });
        if (mAppSettingInfo != null) {
            onHandleAppSettings();
        }
        mWKInjector.onGameStart(mPlayTimeTracer, mLaunchPkg);
    }

    /**
     * Decides how the game account is prepared before play starts. With platform backup on: if a
     * cloud restore is already running, it waits accountRestoreTime with SystemClock.sleep and
     * continues as restored; if the user may choose, it shows the choose view; otherwise it
     * continues. Without backup, it continues as not restored.
     */
    private void startAccountConfig() {
        int lastRememberAccountType = AppConfigMgr.getRememberAccountType(getActivity(), mGameInfo.getPkgName(), 0);
        GameAccountConfigInfo accountConfigInfo = mDeviceInfo.getGameAccountConfigInfo();
        LogHelper.d(TAG, "startAccountConfig() lastRememberAccountType = %d, gameAccountConfigInfo = %s",
                lastRememberAccountType, accountConfigInfo);
        if (accountConfigInfo != null && accountConfigInfo.isPlatformBackupEnabled) {
            if (accountConfigInfo.isCloudAccountRestoring) {
                mLoadingManager.setIsPlatformAccountRestored(true);
                SystemClock.sleep(accountConfigInfo.accountRestoreTime);
                onAccountConfigFinished(true);
            } else {
                if (accountConfigInfo.isTypeChooseAvailable) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showAccountChooseView();
                        }
                    });
                } else {
                    onAccountConfigFinished(false);
                }
            }
        } else {
            onAccountConfigFinished(false);
        }
    }

    /**
     * Shows the account choice panel; its callback finishes the account step. An account-exception
     * dialog is queued at standard priority.
     */
    private void showAccountChooseView() {
        LogHelper.d(TAG, "showAccountChooseView()");
        AccountHelper.OnAccountConfigCallback accountConfigCallback = new AccountHelper.OnAccountConfigCallback() {
            @Override
            public void onAccountConfigResult(boolean isRestored) {
                onAccountConfigFinished(isRestored);
            }
        };
        AccountHelper.showAccountChooseView(getActivity(), mLoadingManager, mAccountPanel, mGameInfo, mDeviceInfo,
                accountConfigCallback);
        DialogUtils.showDialog(AccountDialogBuilder.buildAccountExceptionResponseDialog(getActivity(), mDeviceInfo, mGameInfo),
                DialogUtils.DialogPriority.STANDARD);
    }

    /**
     * Last step before streaming. A host ad handler may take over with a start ad; otherwise
     * startCloudPhone runs after 500 ms. isRestored is only logged here.
     */
    private void onAccountConfigFinished(final boolean isRestored) {
        LogHelper.d(TAG, "onAccountConfigFinished() isRestored? %b", isRestored);
        final GameAdHandler adHandler = GameBoxManager.getGameAdHandler();
        if (adHandler != null && adHandler.handleStartAd(getActivity(), mLoadingStub, mGameInfo, mWKInjector)) {
            LogHelper.d(TAG, "onAccountConfigFinished() handle start ad");
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCloudPhone();
                }
            }, 500); //default open phone
        }
    }

    /**
     * Applies settings once play has started: recording init after 800 ms, auto login when either
     * login mode is on, then the first dialogs and the float guide on mHandler.
     */
    private void onHandleAppSettings() {
        LogHelper.d(TAG, "onHandleAppSettings()");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Recorder.initRecord();
            }
        }, 800);
        if (mAppSettingInfo.isAutoLogin() || mAppSettingInfo.isBaiduAutoLogin()) {
            AuthManager.getInstance(getActivity()).autoLogin(mGameInfo);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showFirstDialogs();
                tryShowFloatGuide();
            }
        });
    }

    /**
     * Shows the hint and account-exception dialogs, if any, and makes sure onFirstDialogsFinished
     * runs once after the last one closes. With both dialogs, only the account dialog, shown
     * second, gets the listener. With one, that dialog gets it. With none, the listener is called
     * directly with null.
     */
    private void showFirstDialogs() {
        LogHelper.d(TAG, "showFirstDialogs() ");

        GBCommonDialog hintDialog = GameDialogBuilder.buildHintDialog(getActivity(), mAppSettingInfo, mDeviceInfo);
        GBCommonDialog accountDialog = AccountDialogBuilder.buildAccountExceptionResponseDialog(getActivity(), mDeviceInfo, mGameInfo);

        DialogInterface.OnDismissListener firstDialogFinishedListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onFirstDialogsFinished();
            }
        };

        if (hintDialog != null) {
            if (accountDialog != null) {
                DialogUtils.showDialog(hintDialog, DialogUtils.DialogPriority.STANDARD);
                accountDialog.setOnDismissListener(firstDialogFinishedListener);
                DialogUtils.showDialog(accountDialog, DialogUtils.DialogPriority.STANDARD);
            } else {
                hintDialog.setOnDismissListener(firstDialogFinishedListener);
                DialogUtils.showDialog(hintDialog, DialogUtils.DialogPriority.STANDARD);
            }
        } else {
            if (accountDialog != null) {
                accountDialog.setOnDismissListener(firstDialogFinishedListener);
                DialogUtils.showDialog(accountDialog, DialogUtils.DialogPriority.STANDARD);
            } else {
                firstDialogFinishedListener.onDismiss(null);
            }
        }
    }

    /**
     * After the first dialogs: post-start ads run for non-front, non-member games; otherwise the
     * share dialog is offered.
     */
    private void onFirstDialogsFinished() {
        LogHelper.d(TAG, "onFirstDialogsFinished() ");

        if (mAppSettingInfo != null && !mAppSettingInfo.isAdFront && mAppSettingInfo.gamePlayType != AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            initAd();
        } else {
            PlayDialogHelper.tryShowShareDialog(getActivity(), mAppSettingInfo, true, mLaunchPkg);
        }
    }

    /**
     * Shows the queue dialog with the current rank, with or without a video ad. No rank means the
     * queue state is lost, so the failed dialog is shown.
     */
    private void showQueueDialog(final boolean isVideo) {
        LogHelper.d(TAG, "showQueueDialog: " + isVideo);
        if (getQueueManager().getRankInfo() != null) { //排队信息不为空（显示排队弹窗）
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mQueueDialog = QueueDialogBuilder.buildQueueDialog(getActivity(), isVideo, getQueueManager().getRankInfo(),
                            mAppSettingInfo, mGameInfo, mCurrentAdInfo, mQueueTracer);
                    DialogUtils.showDialog(mQueueDialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
                }
            });
        } else { //排队信息为空
            showAcquireDeviceFailedDialog();
        }
    }

    /**
     * Tears down the session. mIsDestroyed is set first, so posted runnables that check
     * isFinishOrDestroy stop. Member play time is charged to the server. Timers, dialogs,
     * listeners and the receiver are released. Cleanup keeps the device only when no video upload
     * is running. The play start time is saved.
     */
    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy()");
        mIsDestroyed = true;
        // Errors from the superclass teardown are swallowed, so the cleanup below still runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
        }

        // Charges the member time measured since the last sync: experience time with the
        // experience flag, formal time without it.
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            if (mMemberInfo != null && mMemberTimeTracer != null) {
                long memberPlayTime = mMemberTimeTracer.stop();
                LogHelper.d(TAG, "member play time: " + memberPlayTime);
                if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) { //sub lasttime
                    getMember().subMemberTime(mLaunchPkg, memberPlayTime, true, true, null);
                } else if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                    getMember().subMemberTime(mLaunchPkg, memberPlayTime, false, true, null);
                }
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mAppSettingInfo != null && mAppSettingInfo.isQuickFeedback) {
            FeedBackManager.getInstance().unRegister();
        }
        DialogUtils.clearDialogQueue();
        AdManager.getInstance(getContext()).setGameRunning(false);
        RecorderManager.getInstance().stopRecording(getContext(), mLaunchPkg);
        AuthManager.getInstance(getContext()).cleanAuth();
        if (mCountView != null) {
            mCountView.cancelCount();
        }
        mLoadingManager.destroyStartLoading();
        mLoadingManager.destroyAccountLoading();
        if (mNoOpsTimeout != null) {
            mHandler.removeCallbacks(mNoOpsTimeout);
        }
        getQueueManager().unregisterQueueMoniter(this);
        // The queue dialog is closed here only when the host has no queue handler of its own.
        if (GameBoxManager.getGameQueueHandler() == null) {
            QueueDialogBuilder.exitQueueDialog(getContext(), mQueueDialog);
        }
        mMenuView.dismissResolutionDialog();
        if (mHardwareManager != null) {
            mHardwareManager.release();
        }
        mMenuView.setOnClickListener(null);
        mFloatGuideView.dismiss();
        if (mNetworkChangeReceiver != null) {
            unregisterReceiver(mNetworkChangeReceiver);
        }
        removeCardMessage();
        // During a video upload the device is released (tryCleanUp(true)); otherwise it is kept
        // and that case is reported.
        if (RecordShareManager.getInstance(this).isVideoUpload()) {
            tryCleanUp(true);
            LogHelper.e(TAG, "tryCleanUp(true)");
        } else {
            tryCleanUp(false);
            LogHelper.e(TAG, "tryCleanUp(false)");
            GameRepoter.reportWithPackage(this, "gebnuf", mLaunchPkg);
        }
        RecordShareManager.getInstance(this).clearShare();
        if (mStartPlayTime > 0) {
            AppConfigMgr.setLastGamePlayTime(getContext(), mLaunchPkg, mStartPlayTime);
        }
        AdManager.getInstance(this).unregisterListener(this);
        if (mWKInjector != null) {
            mWKInjector.onDestory();
        }
    }

    private void removeCardMessage() {
        mHandler.removeMessages(MSG_DOWNALD_AD_SHOW);
        mHandler.removeMessages(MSG_PLAY_AD_SHOW);
        mHandler.removeMessages(MSG_PLAY_END);
    }

    /**
     * Back-press quit. The injector may handle it, then the host play handler. Only if neither
     * does is a confirm dialog shown, whose OK button shows the exit ad and finishes.
     */
    void onUserQuit() {
        boolean isHandled = mWKInjector != null && mWKInjector.onUserQuit();
        if (isHandled) {
            return;
        }
        GamePlayHandler handler = GameBoxManager.getGamePlayHandler();
        if (handler != null) {
            isHandled = handler.onGameUserQuit(getActivity(), mLaunchPkg, mPlaySuccessed);
        }
        if (!isHandled) {
            GBCommonDialog dialog = new GBCommonDialog(getActivity());
            dialog.setTitle(R.string.gb_quit_dialog_title);
            dialog.setMessage(R.string.gb_quit_dialog_msg);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setOkBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CsjAdDialog.showCsjAdDialog();
                    finish();
                }
            });
            dialog.setCancelBtn(R.string.gb_quit_dialog_cancel, null);

            dialog.show();
        }
    }

    /**
     * Stops the SDK session once. Later calls only log. For a game device that played, it reports
     * play time (not after an ad-close exit) and the delay and FPS lists. The device is released
     * through exitGame only when releaseDevice is true and both game and device are known. The
     * host is always told.
     */
    private void tryCleanUp(boolean releaseDevice) {
        LogHelper.e(TAG, String.format("tryCleanUp() releaseDevice? %b, mEndAcquired? %b", releaseDevice, mEndAcquired.get()));
        if (mEndAcquired.compareAndSet(false, true)) {
            BriviTorSDKManager.destory();
            if (mDeviceType == DeviceInfo.DeviceType.GAME && mPlaySuccessed) {
                long playTime = mPlayTimeTracer.stop();
                LogHelper.d(TAG, "tryCleanUp() totalPlayTime = " + playTime);
                if (playTime > 0 && !mIsClosedAdAndExitPlay) {
                    GameRepoter.reportGameUsedTime(getActivity(), "grt", mLaunchPkg, playTime);
                }
                mGameStatusTracer.stop();
                reportGameDelays(mGameStatusTracer);
            }
            if (releaseDevice && mDeviceType == DeviceInfo.DeviceType.GAME && mGameInfo != null && mDeviceInfo != null) {
                LogHelper.e(TAG, "tryCleanUp() exitGame");
                GameManager.getInstance(this).exitGame(mGameInfo);
            }
            GamePlayHandler handler = GameBoxManager.getGamePlayHandler();
            if (handler != null) {
                handler.onGameDestory(mLaunchPkg, mPlaySuccessed, mPlayTimeTracer.getTotalTime());
            }
        }
    }

    /**
     * Sends the collected delay and FPS lists in the background. The lists are captured before
     * posting. The report limit is gameDelayMaxReport, or 0 with no settings, and nothing is sent
     * when both lists are empty.
     */
    private void reportGameDelays(GameStatusTracer tracer) {
        final List delayList = tracer.getDelayList();
        final List fpsList = tracer.getFpsList();
        final int maxDelayReportLen = mAppSettingInfo != null ? mAppSettingInfo.gameDelayMaxReport : 0;
        LogHelper.d(TAG,
                "tryCleanUp() delayListSize = %d, fpsListSize = %d, maxDelayReportLen = %d",
                delayList.size(), fpsList.size(), maxDelayReportLen);
        if (!delayList.isEmpty() || !fpsList.isEmpty()) {
            DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
                @Override
                public void run() {
                    GameRepoter.reportGameStatusList(getActivity(), "grdl", mLaunchPkg,
                            mDeviceInfo, delayList, fpsList, maxDelayReportLen);
                }
            });
        }
    }

    /**
     * Builds a real-time event shaped as {module: {cuid: value}} and sends it under "mtj"; any
     * error is logged, never thrown.
     */
    private void reportEvent(Context context, String module) {
        try {
            JSONObject object = new JSONObject();
            JSONObject contextInfo = new JSONObject();
            contextInfo.put("cuid", DeviceUtils.getCUID());
            object.put(module, contextInfo);
            RealTimeRepoter.getInstance(context).reportEvent("mtj", object);
        } catch (Exception e) {
            LogHelper.e(TAG, "reportEvent() error!", e);
        }
    }

    public AppSettingInfo getAppSettingInfo() {
        return mAppSettingInfo;
    }

    /**
     * Returns the application context, not the activity; code that shows dialogs or starts
     * activities uses getActivity instead.
     */
    private Context getContext() {
        return AppContextProvider.getAppContext();
    }

    /**
     * True once finish() was called or onDestroy began; posted UI work checks it before touching
     * views or dialogs.
     */
    public boolean isFinishOrDestroy() {
        return isFinishing() || mIsDestroyed;
    }

    /**
     * Opens the experience time-out dialog on mHandler and ends any member countdown state; the
     * report is sent at once.
     */
    private void showExperienceTimeOutDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                mMemberCountDowning = false;
                mMemberExDialog = MemberDialogBuilder.buildExperienceTimeOutDialog(getActivity(), mGameInfo,
                        mAppSettingInfo);
                DialogUtils.showDialog(mMemberExDialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
            }
        });
        GameRepoter.reportWithPackage(getActivity(), "gmetos", mLaunchPkg);
    }

    /**
     * Same for formal members. isFromStart tells the dialog whether time ran out before play
     * started or during play.
     */
    private void showMemberGameTimeOutDialog(final boolean isFromStart) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                mMemberCountDowning = false;
                mMemberForDialog = MemberDialogBuilder.buildMemberGameTimeOutDialog(getActivity(), mGameInfo,
                        isFromStart, mAppSettingInfo);
                DialogUtils.showDialog(mMemberForDialog, DialogUtils.DialogPriority.EXCLUDE_OTHER);
                GameRepoter.reportWithPackage(getActivity(), "gmftos", mLaunchPkg);
            }
        });
    }

    /**
     * Starts the final countdown. For a formal member coming from MSG_TIME_COUNT_DOWN, the time
     * used up to now is charged first: 1800 s remaining gives 1770 s charged. If the server then
     * still reports more than 30 s (the user bought time), the reminders are rescheduled;
     * otherwise the ring starts. Other members get the ring; non-members get the ring plus a
     * toast.
     */
    private void startTimeCountDown(final int count, boolean isMember) {
        if (isFinishOrDestroy()) {
            return;
        }
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            if (mMemberInfo != null && mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                if (isMember) {
                    long needTime = mMemberInfo.getTimeRemain() - GAME_COUNT_DOWN_TIME;
                    MemberManager.IMemberInfoCallback callback = new MemberManager.IMemberInfoCallback() {
                        @Override
                        public void onMemberInfoResult(MemberInfo memberInfo) {
                            if (memberInfo != null) {
                                mMemberInfo = memberInfo;
                                mMemberTimeTracer.reset();
                                mMemberTimeTracer.start();
                                if (mMemberInfo.getTimeRemain() > GAME_COUNT_DOWN_TIME) {
                                    startTimeRemind(false);
                                } else {
                                    showCountDownView(count, true);
                                }
                            } else {
                                showCountDownView(count, true);
                            }
                        }
                    };
                    getMember().subMemberTime(mLaunchPkg, needTime, false, false, callback);
                } else {
                    showCountDownView(count, true);
                }
            } else {
                showCountDownView(count, true);
            }
        } else {
            showCountDownView(count, false);
            ToastUtils.toast(getContext(), R.string.gb_game_play_time_remind, Toast.LENGTH_LONG);
        }
    }

    /**
     * Clears and reschedules all time events from the current remaining time in seconds. isNormal
     * false (after a server re-sync) hides the toasts. Example formal member with 7200 s: the
     * warning toast shows, MSG_TIME_REMIND comes after 5400 s, the countdown after 7170 s, and the
     * timeout after 7200 s. Non-member with 600 s: the countdown comes at 570 s and the timeout at
     * 600 s.
     */
    public void startTimeRemind(boolean isNormal) {
        mHandler.removeMessages(MSG_TIME_REMIND);
        mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        mHandler.removeMessages(MSG_TIME_OUT);
        mHandler.removeMessages(MSG_DOWNALD_AD_SHOW);
        mHandler.removeMessages(MSG_PLAY_AD_SHOW);
        if (mAppSettingInfo != null) {
            long effectTime = 0L;
            // For member games, mMemberInfo must be set; experience members use the experience
            // remainder, formal members the formal one.
            if (mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
                if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                    effectTime = mMemberInfo.getTyTimeRemain();
                    LogHelper.i(TAG, "experience play effectTime = " + mMemberInfo.getTyTimeRemain());
                } else if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                    LogHelper.i(TAG, "member play effectTime = " + mMemberInfo.getTimeRemain());
                    effectTime = mMemberInfo.getTimeRemain();
                }
                Message msg = mHandler.obtainMessage(MSG_TIME_REMIND);
                int timeRemind = 0;
                if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                    if (effectTime > MEMBER_EXPERENCE_WARNING_TIME) {
                        if (isNormal) {
                            TopToastUtils.showExperienceToast(getContext(), mTopToast, effectTime);
                        }
                    }
                    timeRemind = MEMBER_EXPERENCE_WARNING_TIME;
                } else if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                    // 86400 s = one day
                    if (effectTime >= 86400L) {
                        if (isNormal) {
                            TopToastUtils.showMemberToast(mTopToast);
                        }
                    } else if (effectTime > MEMBER_FORMAL_WARNING_TIME) {
                        if (isNormal) {
                            TopToastUtils.showMemberWaring(getContext(), mTopToast, effectTime);
                        }
                    }
                    // The remind lead depends on member type; if the time left is already within
                    // it, the warning toast is shown now instead of scheduled.
                    timeRemind = MEMBER_FORMAL_WARNING_TIME;
                }

                if (timeRemind > 0) {
                    if (effectTime > timeRemind) {
                        msg.arg1 = timeRemind;
                        mHandler.sendMessageDelayed(msg, (effectTime - timeRemind) * 1000);
                    } else {
                        if (isNormal) {
                            showMemberTimeRemind((int) effectTime, false);
                        }
                    }
                }
            } else {
                // Non-member games schedule their cards here. Download games show the download
                // card after downloadAdInterval seconds when it is shorter than the play time.
                // Common games fetch the play-ad card at commonPlayTime minus commonPlayRemind:
                // 300 and 60 give 240 s, only if 300 is below the play time.
                effectTime = getNonMemberPlayEffectTime(mGameInfo, mAppSettingInfo);
                String type = "unknown";
                if (mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
                    if (mAppSettingInfo.downloadCardSwitch && mAppSettingInfo.downloadAdInterval > 0 && mAppSettingInfo.downloadAdInterval < effectTime) {
                        mHandler.sendEmptyMessageDelayed(MSG_DOWNALD_AD_SHOW, mAppSettingInfo.downloadAdInterval * 1000L);
                    }
                    type = "download";
                } else if (mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.COMMON_PLAY_TYPE.ordinal()) {
                    if (mAppSettingInfo.playAdCardSwitch && mAppSettingInfo.commonPlayTime > 0 && mAppSettingInfo.commonPlayRemind > 0
                            && mAppSettingInfo.commonPlayTime < effectTime) {
                        int offset = mAppSettingInfo.commonPlayTime - mAppSettingInfo.commonPlayRemind;
                        if (offset > 0) {
                            mHandler.sendEmptyMessageDelayed(MSG_PLAY_AD_SHOW, offset * 1000L);
                        }
                    }
                    type = "common";
                }
                if (isNormal) {
                    tryShowTimeRemindToast(effectTime);
                }
                LogHelper.i(TAG, "%s play effectTime = %d", type, effectTime);
            }
            Message countdown = mHandler.obtainMessage(MSG_TIME_COUNT_DOWN);
            if (effectTime > GAME_COUNT_DOWN_TIME) {
                countdown.arg1 = GAME_COUNT_DOWN_TIME;
                mHandler.sendMessageDelayed(countdown, (effectTime - GAME_COUNT_DOWN_TIME) * 1000);
            } else {
                // A play time of 30 s or less starts the ring at once if more than 2 s is left; 2
                // s or less skips the ring, and only the timeout follows.
                if (effectTime > 2) {
                    startTimeCountDown((int) effectTime, false);
                }
            }
            // A play time of 0 schedules the timeout at once.
            if (effectTime >= 0) {
                mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, effectTime * 1000);
            }
        }
    }

    /**
     * Play time in seconds for non-member games. A host experience handler may give it, based on
     * time already used; a negative answer, or no handler, falls back to the game's own effect
     * time. The result is never below 0.
     */
    private long getNonMemberPlayEffectTime(GameInfo gameInfo, AppSettingInfo appSettingInfo) {
        GameExperienceHandler handler = GameBoxManager.getGameExperienceHandler();
        long time;
        if (handler != null) {
            time = handler.getPlayEffectTime(getActivity(), gameInfo.getPkgName(), gameInfo.getUsedTime());
            if (time < 0) {
                time = gameInfo.getEffectTime();
            }
        } else {
            time = gameInfo.getEffectTime();
        }
        LogHelper.d(TAG, "getNonMemberPlayEffectTime() game = %s, effectTime = %ds",
                gameInfo.getPkgName(), time);
        return time >= 0 ? time : 0;
    }

    /**
     * Asks the host experience handler how long to show the remaining-time toast; 0 means no
     * toast. It also passes whether the user is a VIP.
     */
    private void tryShowTimeRemindToast(long timeLeft) {
        GameExperienceHandler handler = GameBoxManager.getGameExperienceHandler();
        if (handler != null) {
            boolean isVip = handler.isVipMember(getActivity());
            int duration = handler.getTimeRemindToast(getActivity(), mLaunchPkg, timeLeft);
            if (duration != 0) {
                TopToastUtils.showToast(getActivity(), mTopToast, duration, timeLeft, isVip);
            }
        }
    }

    /**
     * Runs when the member warning time is reached. A formal member arriving with isCount first
     * charges the time used: 5400 s remaining gives 3600 s charged. If more than 1800 s remains
     * after the server reply, the reminders are rescheduled; otherwise the warning toast shows.
     * Other cases show the toast directly.
     */
    private void showMemberTimeRemind(final int gameEffectTime, final boolean isCount) {
        if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            if (mMemberInfo != null && mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                if (isCount) {
                    long needTime = mMemberInfo.getTimeRemain() - MEMBER_FORMAL_WARNING_TIME;
                    MemberManager.IMemberInfoCallback callback = new MemberManager.IMemberInfoCallback() {
                        @Override
                        public void onMemberInfoResult(MemberInfo memberInfo) {
                            if (memberInfo != null) {
                                mMemberInfo = memberInfo;
                                mMemberTimeTracer.reset();
                                mMemberTimeTracer.start();
                                if (mMemberInfo.getTimeRemain() > MEMBER_FORMAL_WARNING_TIME) {
                                    startTimeRemind(false);
                                } else {
                                    showMemberTimeRemindToast(gameEffectTime);
                                }
                            } else {
                                showMemberTimeRemindToast(gameEffectTime);
                            }
                        }
                    };
                    getMember().subMemberTime(mLaunchPkg, needTime, false, false, callback);
                } else {
                    showMemberTimeRemindToast(gameEffectTime);
                }
            } else {
                showMemberTimeRemindToast(gameEffectTime);
            }
        }
    }

    /**
     * Picks the formal or experience warning toast by the current member type, on mHandler.
     */
    private void showMemberTimeRemindToast(final int gameEffectTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                    TopToastUtils.showMemberWaring(getContext(), mTopToast, gameEffectTime);
                } else if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                    TopToastUtils.showExperienceWaring(getContext(), mTopToast, gameEffectTime);
                }
            }
        });
    }

    /**
     * Play time is up. The injector is told first, then the host experience handler may take over.
     * Otherwise member games charge the remaining time and show the time-out dialog. Download
     * games get the guide, using type 1 when the timeout came from the device request and 2
     * otherwise. All other games show a toast and finish.
     */
    private void handleTimeOut(final boolean isFromDevice) {
        LogHelper.d(TAG, "handleTimeOut() isFromDeviceAcquire? %b", isFromDevice);
        if (isFinishOrDestroy()) {
            return;
        }
        if (mWKInjector != null) {
            mWKInjector.onTimeout();
        }
        GameExperienceHandler handler = GameBoxManager.getGameExperienceHandler();
        boolean isHandled = handler != null && handler.onPlayTimeOut(getActivity(), mGameInfo.getPkgName(),
                mGameInfo.getUsedTime());
        if (!isHandled) {
            if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
                if (mMemberInfo.getType() == MemberInfo.MemberType.FORMAL) {
                    getMember().subMemberTime(mLaunchPkg, GAME_COUNT_DOWN_TIME, false, false, null);
                    showMemberGameTimeOutDialog(false);
                } else if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                    getMember().subMemberTime(mLaunchPkg, mMemberInfo.getTyTimeRemain(), true, false, null);
                    showExperienceTimeOutDialog();
                }
            } else {
                if (mAppSettingInfo != null && mAppSettingInfo.gamePlayType == AppSettingInfo.GamePlayType.PALY_DOWNLOAD_TYPE.ordinal()) {
                    showDownloadGuideDialog(isFromDevice ? 1 : 2,
                            DownloadManager.DownloadType.TIME_OUT);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishOrDestroy()) {
                                return;
                            }
                            ToastUtils.toast(getActivity(), R.string.gb_game_play_timeout_quit_text, Toast.LENGTH_LONG);
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Post-start guides. Non-member games schedule the download float after downloadShowDelay ms,
     * if enabled and shown fewer than maxDownloadShow times; when a billing id and download URL
     * exist, the billing URL is fetched first. Member games show the experience guide and start a
     * Timer that syncs member time every 300 s.
     */
    private void tryShowFloatGuide() {
        // try to show float view
        if (mAppSettingInfo.gamePlayType != AppSettingInfo.GamePlayType.MEMBER_GAME.ordinal()) {
            long lastShowTime = AppConfigMgr.getLastDownloadTime(getActivity(), mGameInfo.getPkgName());
            int downloadShowCount = AppConfigMgr.getDownloadShowCount(getActivity(), mGameInfo.getPkgName());
            LogHelper.d(TAG, "tryShowDownload() isDownloadEnabled = %b, downloadShowDelay = %d ms, downloadShowCount = %d, maxDownloadShow = %d, lastDownloadTime = %s",
                    mAppSettingInfo.isDownloadEnabled, mAppSettingInfo.downloadShowDelay, downloadShowCount,
                    mAppSettingInfo.maxDownloadShow, DateTimeUtils.formatDefault(lastShowTime));
            if (mAppSettingInfo.isDownloadEnabled && downloadShowCount < mAppSettingInfo.maxDownloadShow
                    && mAppSettingInfo.downloadShowDelay >= 0) {
                LogHelper.d(TAG, "tryShowDownload() schedule show download after %d ms ...",
                        mAppSettingInfo.downloadShowDelay);
                if (!TextUtils.isEmpty(mAppSettingInfo.downloadBilling)
                        && !TextUtils.isEmpty(mGameInfo.getOriginalDownloadUrl())) {
                    DownloadManager.getInstance(getContext()).requestBillDownloadUrl(
                            mAppSettingInfo.downloadBilling, mGameInfo, new DownloadManager.DownloadCallback() {
                                @Override
                                public void onBillUrlResult() {
                                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_DOWNLOAD, mAppSettingInfo.downloadShowDelay);
                                }
                            });
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_DOWNLOAD, mAppSettingInfo.downloadShowDelay);
                }
            }
        } else {
            if (mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE) {
                FloatGuideUtils.showFloatGuide(getActivity(), FloatGuideView.FloatType.MEMBER, mFloatGuideView, mGameInfo, mAppSettingInfo);
            }
            // The timer runs on its own thread and is cancelled in onDestroy. Every period it
            // charges 300 s and restarts the tracer, so onDestroy only charges the time since the
            // last sync.
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The member type is read at each tick, so an upgrade to formal changes which
                    // time is charged from then on.
                    final boolean isTyMember = mMemberInfo.getType() == MemberInfo.MemberType.EXPERIENCE;
                    MemberManager.IMemberInfoCallback callback = new MemberManager.IMemberInfoCallback() {
                        @Override
                        public void onMemberInfoResult(MemberInfo memberInfo) {
                            if (memberInfo != null) {
                                mMemberInfo = memberInfo;
                                mMemberTimeTracer.reset();
                                mMemberTimeTracer.start();
                                if (isTyMember) {
                                    LogHelper.d(TAG, "update memberinfo: " + memberInfo.getTyTimeRemain());
                                } else {
                                    LogHelper.d(TAG, "update memberinfo: " + memberInfo.getTimeRemain());
                                }
                            }
                        }
                    };
                    getMember().subMemberTime(mLaunchPkg, MEMBER_UPDATE_TIME, isTyMember, false, callback);
                }
            }, MEMBER_UPDATE_TIME * 1000, MEMBER_UPDATE_TIME * 1000);
        }
    }

    /**
     * Dispatches the scheduled messages. The count-down and remind messages pass arg1 and true for
     * server re-sync. The timeout is marked as not coming from the device. The download and
     * play-end messages are ignored once the activity is closing.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_PLAY:
                startPlay();
                break;
            case MSG_TIME_COUNT_DOWN:
                startTimeCountDown(msg.arg1, true);
                break;
            case MSG_TIME_REMIND:
                showMemberTimeRemind(msg.arg1, true);
                break;
            case MSG_TIME_OUT:
                handleTimeOut(false);
                break;
            case MSG_SHOW_DOWNLOAD:
                if (isFinishOrDestroy()) {
                    return;
                }
                showDownload();
                break;
            case MSG_DOWNALD_AD_SHOW:
                showDownloadGuideCard();
                break;
            case MSG_PLAY_AD_SHOW:
                // The in-play card starts as a union rewarded fetch; its result goes through
                // onFetchAdSuccess or the onFetchAdFail fallbacks.
                initAdData(AppSettingInfo.AdChannel.TYPE_ORIGINAL, AdRequest.AdRequestType.TYPE_PLAY_EXCITATION);
                break;
            case MSG_PLAY_END:
                if (isFinishOrDestroy()) {
                    return;
                }
                PlayDialogHelper.showPlayTimeEndDialog(getActivity(), mPlayAdCard, mCurrentAdInfo, mAppSettingInfo, mLaunchPkg);
                break;
            default:
                break;
        }
    }

    /**
     * Queue updates. While queuing: an interval update refreshes the dialog; the state before
     * acceleration is saved; the state after shows the page again with a toast. Once a device is
     * ready, the queue dialog closes and the device goes through the normal accept path. Exit
     * results are ignored; anything else, or a missing rank or missing settings, shows the failed
     * dialog.
     */
    @Override
    public void onQueueQueryResult(QueueManager.QueueStatus queueStatus, QueueManager.QueueOperateType queueOperateType) {
        if (queueStatus == QueueManager.QueueStatus.MSG_QUEUE_IS_QUEUING) {
            QueueManager.RankInfo rankInfo = getQueueManager().getRankInfo();
            if (rankInfo == null || mAppSettingInfo == null) {
                showAcquireDeviceFailedDialog();
                return;
            }
            if (queueOperateType == QueueManager.QueueOperateType.INTERVAL_UPDATE) {
                LogHelper.d(TAG, "onQueueQueryResult interval update: " + rankInfo);
                QueueDialogBuilder.updateDialogQueueInfo(mQueueDialog, rankInfo);
            } else if (queueOperateType == QueueManager.QueueOperateType.ACCELERATE_BEFORE) {
                LogHelper.d(TAG, "onQueueQueryResult accelerate before: " + rankInfo);
                mAccelerateBefore = rankInfo;
            } else if (queueOperateType == QueueManager.QueueOperateType.ACCELERATE_AFTER) {
                LogHelper.d(TAG, "onQueueQueryResult accelerate after: " + rankInfo);
                enterQueuePage(AdRequest.AdRequestType.TYPE_UPDATE_EXCITATION);
                if (mAccelerateBefore != null) {
                    LogHelper.d(TAG, "onQueueQueryResult queueTop: " + mAppSettingInfo.queueTop);
                    // If the rank before acceleration was already within queueTop, a device is
                    // near, so a different tip is shown. Otherwise the gain is shown: rank 20
                    // before and 12 after gives 8; no gain gives a plain success message.
                    if (mAccelerateBefore.queueRanking <= mAppSettingInfo.queueTop) {
                        toastWithHandler(getString(R.string.gb_queue_has_device_tips));
                    } else {
                        int advanceP = mAccelerateBefore.queueRanking - rankInfo.queueRanking;
                        if (advanceP > 0) {
                            toastWithHandler(getString(R.string.gb_queue_accelerate_success_tips, String.valueOf(advanceP)));
                        } else {
                            toastWithHandler(getString(R.string.gb_queue_accelerate_success));
                        }
                    }
                }
            }
        } else if (queueStatus == QueueManager.QueueStatus.MSG_QUEUE_HAS_DEVICE) {
            LogHelper.d(TAG, "onQueueQueryResult has device");
            // The device comes from the queue manager; without one the failed dialog is shown.
            DeviceInfo deviceInfo = getQueueManager().getDeviceInfo();
            if (deviceInfo != null) {
                QueueDialogBuilder.exitQueueDialog(getContext(), mQueueDialog);
                handleDeviceAcquireSuccess(deviceInfo);
                LogHelper.d(TAG, "onQueueQueryResult mDeviceInfo: " + mDeviceInfo);
                QueueReport.queueHasDeviceReport(getContext(), mQueueTracer, mGameInfo.getPkgName());
                if (queueOperateType == QueueManager.QueueOperateType.ACCELERATE_BEFORE) {
                    toastWithHandler(getString(R.string.gb_queue_has_device_tips));
                } else if (queueOperateType == QueueManager.QueueOperateType.ACCELERATE_AFTER) {
                    if (mAccelerateBefore != null && mAccelerateBefore.queueRanking > 0) {
                        toastWithHandler(getString(R.string.gb_queue_accelerate_success_enter_game,
                                String.valueOf(mAccelerateBefore.queueRanking)));
                    }
                }
            } else { //无设备信息
                showAcquireDeviceFailedDialog();
            }
        } else if (queueStatus == QueueManager.QueueStatus.MSG_QUEUE_EXIT_FAILED
                || queueStatus == QueueManager.QueueStatus.MSG_QUEUE_EXIT_SUCCESS) { //退出排队不做处理
        } else {
            showAcquireDeviceFailedDialog();
        }
    }

    /**
     * Posts a long toast through mHandler, so queue callbacks can show messages.
     */
    private void toastWithHandler(final String showMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toast(getContext(), showMsg, Toast.LENGTH_LONG);
            }
        });
    }

    public HardwareManager mHardwareManager;
    /**
     * Asks the user about a hardware permission the remote game needs. The dialog stays open after
     * OK (auto-dismiss is off) and OK forwards the hardware id. onRequestPermissionsResult later
     * closes it, or turns OK into a settings shortcut.
     */
    public HardwareManager.PlayCallBack playCallBack = new HardwareManager.PlayCallBack() {
        @Override
        public void showPermissionDialog(final int mHardId, final HardwareManager.DialogClick mClick) {
            permissionTip = new HoldDialog(getActivity());
            permissionTip.setTitle(R.string.gb_quit_dialog_title);
            permissionTip.setMessage(R.string.gb_voice_permission_content);
            permissionTip.setCanceledOnTouchOutside(true);
            permissionTip.setCancelable(true);
            permissionTip.setClickAutoDismiss(false);
            permissionTip.setOkBtn(R.string.gb_permission_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClick.onClickRight(mHardId);
                }
            });
            permissionTip.setCancelBtn(R.string.gb_permission_reject, null);
            permissionTip.show();
        }
    };

    /**
     * Back during play may first offer the share dialog, only when adCommon is off and play has
     * started. If no share dialog appears, or in any other case, onUserQuit runs.
     */
    @Override
    public void onBackPressed() {
        if (mAppSettingInfo != null && !mAppSettingInfo.adCommon) {
            if (mPlaySuccessed) {
                boolean dialog = PlayDialogHelper.tryShowShareDialog(getActivity(), mAppSettingInfo, false, mLaunchPkg);
                if (!dialog) {
                    onUserQuit();
                }
            } else {
                onUserQuit();
            }
        } else {
            onUserQuit();
        }
    }

    /**
     * Passes results to PermissionHelper, then handles the microphone request only. A denial turns
     * OK into an auto-dismissing link to system settings; a grant closes the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && permissions[0].equals(new MicSampler(this).getRequestPermission()[0])) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                permissionTip.setClickAutoDismiss(true);
                permissionTip.setOkBtn(R.string.gb_open_system_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionHelper.openSetting(CloudPhoneRunningActivity.this);
                    }
                });
            } else {
                permissionTip.dismiss();
            }
        }
    }

    /**
     * Orientation changes are only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogHelper.d(TAG, "landscape");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogHelper.d(TAG, "portrait");
        }
        if (isFinishOrDestroy()) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogHelper.d(TAG, "onWindowFocusChanged() hasFocus? " + hasFocus);
        // Full screen is applied again on every focus change, because dialogs and system UI can
        // change it.
        ScreenUtils.adjustFullScreen(getActivity());
    }

    /**
     * Result of the startup permission request. A grant continues the launch. A denial asks again
     * unless a permission was permanently denied, in which case denied() shows the settings guide.
     * The re-request runs on the main thread and is skipped if the activity is closing.
     */
    public PermissionHandler.PermissionCallback mPermissionCallback = new PermissionHandler.PermissionCallback() {
        @Override
        public void onPermissionResult(String[] permissions, int[] grantResults) {
            if (PermissionHelper.isPermissionsGranted(permissions, grantResults)) {
                LogHelper.d(TAG, "onPermissionsGranted() ");
                onInitPermissionOk();
            } else {
                LogHelper.d(TAG, "onPermissionsFailed() ");
                if (!PermissionHelper.somePermissionPermanentlyDenied(getActivity(), permissions, grantResults)) {
                    AppContextProvider.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishOrDestroy()) {
                                return;
                            }
                            PermissionHelper.requestPermission(getActivity(), mRequestPermission, mPermissionCallback);
                        }
                    });
                } else {
                    denied();
                }
            }
        }
    };

    /**
     * Shows the settings guide listing the missing permissions. The trigger flag set here makes
     * onPause arm checkPermission for the next onResume.
     */
    private void denied() {
        String noPermission = ArrayUtils.parseString(getActivity(), mRequestPermissionResId);
        PermissionHelper.showPermissionGuideDialog(getActivity(), mRequestPermission,
                getString(R.string.gb_permission_failed_text, noPermission));
        mIsPermissionDialogTriggered = true;
    }

    /**
     * Handles floating menu actions. Only GET_ORITATION returns a real value, the requested
     * orientation; the others return 0. CLEAN_DEVICE calls tryCleanUp(true), which does nothing if
     * cleanup already ran.
     */
    @Override
    public int onMenuOperate(FloatMenuView.OperateType type) {
        if (type == FloatMenuView.OperateType.GAME_EXIT) {
            if (!isFinishOrDestroy()) {
                finish();
            }
        } else if (type == FloatMenuView.OperateType.FEEDBACK_START) {
            String currDeviceId = mDeviceInfo != null ? mDeviceInfo.getDeviceId() : null;
            FeedBackManager.getInstance().startFeedBackActivity(getActivity(), mGameInfo.getPkgName(),
                    currDeviceId, null);
        } else if (type == FloatMenuView.OperateType.GET_ORITATION) {
            return getRequestedOrientation();
        } else if (type == FloatMenuView.OperateType.CLEAN_DEVICE) {
            tryCleanUp(true);
        }
        return 0;
    }

    /**
     * Watches connectivity changes while the session runs. It warns when play moves from Wi-Fi to
     * mobile data, updates the menu's network type, and refreshes the outer IP for auto login.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                final int curType = NetworkUtils.getSimpleNetworkType(context);
                LogHelper.d(TAG, "onNetworkTypeChanged: curType = " + curType);
                // warn when switching from wifi (1) to mobile network (4) while playing
                if (mLastNetworkType == 1 && curType == 4 && mPlaySuccessed
                        && !mPlayFailed) {
                    View.OnClickListener confirmListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sIsNetworkAPNWarned = true;
                        }
                    };
                    PlayDialogHelper.showNetworkWarningDialog(getActivity(), sIsNetworkAPNWarned, confirmListener);
                }
                // The baseline is updated after the check, so only a change between two broadcasts
                // can trigger the warning.
                mLastNetworkType = curType;
                mMenuView.onNetworkTypeChanged(curType);
                // Auto-login modes fetch the new outer IP and update it for this game on a pool
                // thread.
                if (mAppSettingInfo != null && (mAppSettingInfo.isAutoLogin() || mAppSettingInfo.isBaiduAutoLogin())) {
                    DxOptThreadPool.getInstance().addUiTask(new Runnable() {
                        @Override
                        public void run() {
                            AuthManager.getInstance(getActivity()).getOutNetIp();
                            AuthManager.getInstance(getActivity()).updateIp(mGameInfo);
                        }
                    });
                }
            }
        }
    }
}
