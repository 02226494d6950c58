/*
 * Runs the loading screen that prepares and launches a mini game package: it asks for storage
 * permission, syncs the game's info from the server, downloads and installs the APK through
 * VeloceManager when the installed version code differs, then starts the game and finishes itself.
 * Control passes one step to the next: requestPermission, checkGameStatus, onGameInitSuccess,
 * downloadAppIfNeeded, checkNetwork, downloadInternal, onDownloadFinished, installApk,
 * onInstallFinished, startApp, onStartFinished. Background results come back to the main thread
 * through mHandler or ThreadUtils.runUI, and isFinishOrDestroy drops callbacks that arrive after
 * the activity ends. Failures end either in a toast and finish, or in a retry dialog that
 * relaunches the whole flow.
 */
package com.baidu.yunapp.wk.module.minigame;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.daldato.optimizer.utils.IntentUtils;
import core.common.utils.app.AppContextProvider;
import lib.mobile.base.util.IoUtils;

import com.baidu.gamebox.common.base.ImageDownloader;
import com.baidu.gamebox.common.utils.ArrayUtils;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ThreadUtils;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.cloudphone.TimeTracer;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.game.HomeDataManager;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.NativeGameCache;
import com.baidu.yunapp.wk.module.minigame.veloce.VeloceManager;
import com.baidu.yunapp.wk.module.minigame.veloce.model.VeloceAppInfo;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.utils.AndPermission;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.utils.NetworkUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

public class MiniGameActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "MiniGameActivity";

    /**
     * Delay in milliseconds between two loading-tip changes, so each tip stays on screen for 3
     * seconds.
     */
    public static final long LOADING_TIPS_UPDATE_INTERVAL = 3000L;

    public static final boolean DEBUG = false;

    /**
     * View fields bound in initView; mLoadingTips can be replaced by the view passed to
     * startLoadingTips.
     */
    public ViewGroup mLoadingLL;
    public ImageView mLoadingIcon;
    public TextView mLoadingTips;
    public TextView mLoadingText;

    /**
     * Package read from the "extra.params" intent extra; it is the key for the cache lookup, the
     * server fetch, every stats event and the retry relaunch.
     */
    public String mLaunchPkg;

    /**
     * Each tracer is started when its phase begins and stopped in that phase's finish handler;
     * when a tracer is still null, -1 is reported as the time used.
     */
    public TimeTracer mLoadingTracer;
    public TimeTracer mInstallTracer;
    public TimeTracer mDownloadTracer;
    public TimeTracer mStartTracer;

    /**
     * Tips shown in rotation; a null or empty array is replaced by the one default tip before use.
     */
    public String[] mLoadingTipsTxt;

    /**
     * Set on a pool thread in checkGameStatus and read on the main thread only after a handler
     * post, so the post orders the write before the reads.
     */
    public GameInfo mGameInfo;
    public AppSettingInfo mAppSettingInfo;

    /**
     * Index of the next tip to show; it wraps to 0 once it reaches the array length.
     */
    public volatile int mTipIndex;
    /**
     * Created in initData from onCreate, so it is bound to the main looper and everything posted
     * to it may touch views.
     */
    public Handler mHandler;

    /**
     * Set in onDestroy; together with isFinishing it makes late download, install and start
     * callbacks return without acting.
     */
    public volatile boolean mIsDestroyed;
    /**
     * True from startApp until onStartFinished; onStop reads it to tell that the game being
     * launched has covered this screen.
     */
    public volatile boolean mIsStartingApp;

    /**
     * Static, so it is shared by every instance in the process: once the user accepts the
     * mobile-data warning, it is not shown again until the process restarts.
     */
    public static boolean sIsNetworkAPNWarned;
    /**
     * Kept so that a second back press does not open another dialog and so cleanUp can dismiss it.
     */
    public GBCommonDialog mQuitDialog;
    /**
     * Non-null once a download has started; this decides whether quitting needs confirmation and
     * whether cleanUp must pause a transfer.
     */
    public BaseDownloadTask mDownloadTask;

    /**
     * Created in requestPermission; the lifecycle and permission-result methods forward to it only
     * after that.
     */
    public AndPermission mAndPermission;
    /**
     * Remembered when a download succeeds so clearDownloadedApk can delete the APK once
     * installation ends.
     */
    public File mDownloadedFile;

    // ******************* config *********************** //
    public String[] mRequestedPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Names listed in the permission guide message; one entry describes both storage permissions.
     */
    public int[] mRequestedPermissionResIds = new int[] {
            R.string.gb_permission_sdcard,
    };

    /**
     * Shows the current tip and reposts itself every LOADING_TIPS_UPDATE_INTERVAL, so it keeps
     * running until cleanUp removes it from mHandler.
     */
    public Runnable mLoadingTipsUpdater = new Runnable() {
        @Override
        public void run() {
            // fall back to the default tips
            if (mLoadingTipsTxt == null || mLoadingTipsTxt.length == 0) {
                initDefaultLoadingTips();
            }
            // Wrap-around: with three tips the index shows 0, 1, 2, then reaches 3 and is reset to
            // 0.
            if (mTipIndex >= mLoadingTipsTxt.length) {
                mTipIndex = 0;
            }
            mLoadingTips.setText(mLoadingTipsTxt[mTipIndex]);
            mTipIndex++;
            // schedule next
            mHandler.postDelayed(mLoadingTipsUpdater, LOADING_TIPS_UPDATE_INTERVAL);
        }
    };
    // ----------------- END: config --------------------- //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_minigame);
        // init view and data
        initData();
        // Views must be bound before the permission flow starts, because its callbacks call
        // updateStatus, which writes to mLoadingText.
        initView();
        // start flow
        requestPermission();
        // report launch package
        MtjStatsHelper.reportEvent("vg_launch", mLaunchPkg);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through onUserQuit instead of the default finish, so quitting is reported and,
        // during a download, confirmed first.
        onUserQuit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.d(TAG, "onDestroy()");
        // The flag is set before cleanUp, so a paused callback caused by pausing the download
        // reaches onDownloadFinished and returns there without acting.
        mIsDestroyed = true;
        cleanUp();
    }

    @Override
    public void onStop() {
        super.onStop();
        // is starting game app and activity is not finishing, finish it in 3s.
        if (!isFinishOrDestroy() && mIsStartingApp) {
            // While the game app is launching, this screen only stops because the game covered it;
            // it finishes 3000 ms later so it does not stay behind the game.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may have finished during the delay.
                    if (!isFinishOrDestroy()) {
                        finish();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Null until requestPermission has run, so early callbacks are ignored.
        if (mAndPermission != null) {
            mAndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAndPermission != null) {
            mAndPermission.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAndPermission != null) {
            mAndPermission.onResume();
        }
    }

    /**
     * Builds a guide message that names the requested permissions, then hands the request to
     * AndPermission; a grant continues the game flow and a denial closes the screen without a
     * toast.
     */
    private void requestPermission() {
        LogHelper.d(TAG, "requestPermission()");
        String message = getString(R.string.home_permission_guide,
                ArrayUtils.parseString(getActivity(), mRequestedPermissionResIds));
        mAndPermission = new AndPermission(this, mRequestedPermissions, message,
                new AndPermission.CallBack() {
                    @Override
                    public void onPermissionFinished(boolean isGranted) {
                        LogHelper.d(TAG, "onPermissionFinished() isGranted = %b", isGranted);
                        if (isGranted) {
                            onPermissionGranted();
                        } else {
                            finish();
                        }
                    }
                });
        mAndPermission.requestPermission();
    }

    private void initData() {
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here because onCreate runs on it.
        mHandler = new Handler();
        // init package
        mLaunchPkg = IntentUtils.getStringExtra(getIntent(), "extra.params");
        // tracer
        mLoadingTracer = new TimeTracer("loading");
        // This tracer covers the whole loading time and is stopped only in onUserQuit, which
        // reports how long the user waited before quitting.
        mLoadingTracer.start();
    }

    private void initView() {
        mLoadingLL = findViewById(R.id.loading_ll);
        mLoadingIcon = findViewById(R.id.loading_app_icon);
        mLoadingText = findViewById(R.id.loading_txt);
        mLoadingTips = findViewById(R.id.loading_tips);
    }

    /**
     * Uses the server's tips when appSettingInfo supplies a non-empty array, otherwise the default
     * tip, and posts the updater so the first tip appears at once.
     */
    public void startLoadingTips(TextView view, AppSettingInfo appSettingInfo) {
        mLoadingTips = view;
        if (appSettingInfo != null) {
            // update loading tips text
            String[] tips = appSettingInfo.getPlayLoadingTip();
            if (tips != null && tips.length > 0) {
                mLoadingTipsTxt = tips;
            } else {
                initDefaultLoadingTips();
            }
        } else {
            initDefaultLoadingTips();
        }
        if (mLoadingTipsTxt != null && mLoadingTipsTxt.length > 0) {
            mHandler.post(mLoadingTipsUpdater);
        }
    }

    private void initDefaultLoadingTips() {
        // A single default tip, so the rotation keeps showing the same text.
        mLoadingTipsTxt = new String[] {getString(R.string.veloce_loading_tips_1)};
    }

    /**
     * Runs from onDestroy after mIsDestroyed is set, so results that arrive after the download is
     * paused are dropped by the isFinishOrDestroy guards.
     */
    private void cleanUp() {
        LogHelper.d(TAG, "cleanUp()");
        if (mDownloadTask != null) {
            boolean isPauseOk = mDownloadTask.pause();
            LogHelper.d(TAG, "cleanUp() task pause %s", isPauseOk ? "ok!" : "failed!");
        }
        if (mLoadingTipsUpdater != null) {
            // Stops the self-reposting tip runnable so it no longer writes to views of the
            // destroyed activity.
            mHandler.removeCallbacks(mLoadingTipsUpdater);
        }
        if (mQuitDialog != null) {
            // Dismissing here keeps the dialog window from outliving the activity.
            mQuitDialog.dismiss();
        }
    }

    // -------------------- game flow -------------------------- //

    private void onPermissionGranted() {
        checkGameStatus();
    }

    private void checkGameStatus() {
        LogHelper.d(TAG, "checkGameStatus() pkg = " + mLaunchPkg);
        // The status is shown before the network check, so it stays visible under the retry dialog
        // when the network is down.
        updateStatus(getString(R.string.veloce_status_server_sync));
        // check network
        if (!NetworkUtils.isNetworkAvaialble(getActivity())) {
            // With no network, the retry dialog is shown and nothing is fetched.
            onNoNetwork();
            return;
        }
        // One downloader is shared by the cached-icon load below and the server-icon load after
        // the fetch.
        final ImageDownloader downloader = new ImageDownloader(getActivity());
        // Cached info gives an icon right away, before the server answers.
        GameInfo gameInfo = GameManager.getInstance(this).getGameByCache(mLaunchPkg);
        if (gameInfo != null && gameInfo.getIconUrl() != null) {
            downloader.download(gameInfo.getIconUrl(), mLoadingIcon);
        }
        // The server fetch goes to the shared thread pool; each outcome is posted back through
        // mHandler before any view is touched.
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                // first update game info
                GameInfo serverGameInfo = null;
                // Becomes true when fetchGame returns without an IOException, even if it returns
                // null; the two failure branches below depend on this.
                boolean isFetchSuccess = false;
                try {
                    serverGameInfo = GameManager.getInstance(MiniGameActivity.this).fetchGame(
                            mLaunchPkg);
                    isFetchSuccess = true;
                } catch (IOException e) {
                    // ignore error
                }
                LogHelper.d(TAG, "checkGameStatus() isFetchOk? %b, serverGameInfo = %s",
                        isFetchSuccess, serverGameInfo);
                if (serverGameInfo == null) {
                    // Copied into a final local so the posted runnable can read it.
                    final boolean isFetchOk = isFetchSuccess;
                    // fetching game info failed
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogHelper.e(TAG, "checkGameStatus() Can't get gameinfo! package = "
                                    + mLaunchPkg + ", isFetchSuccess = " + isFetchOk);
                            // A completed fetch with no result means the server has no such game;
                            // an IOException is reported as a network failure. Both end the
                            // activity with the same generic toast.
                            if (isFetchOk) {
                                onGameInitError(false,
                                        "no game info for " + mLaunchPkg);
                            } else {
                                onGameInitError(false, "no network!");
                            }
                        }
                    });
                } else {
                    // Assigned on the pool thread; the handler post below is what makes it visible
                    // to onGameInitSuccess on the main thread.
                    mGameInfo = serverGameInfo;
                    // get setting info
                    AppSettingInfo appSettingInfo = GameManager.getInstance(MiniGameActivity.this)
                            .fetchAppSettingInfo(mGameInfo);
                    LogHelper.d(TAG, "checkGameStatus() appSettingInfo = " + appSettingInfo);
                    mAppSettingInfo = appSettingInfo;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The icon is loaded again from the server info because the cached
                            // entry may have been absent or had no icon URL.
                            if (!TextUtils.isEmpty(mGameInfo.getIconUrl())) {
                                downloader.download(mGameInfo.getIconUrl(), mLoadingIcon);
                            }
                            onGameInitSuccess();
                        }
                    });
                }
            }
        });
    }

    private void onGameInitSuccess() {
        LogHelper.d(TAG, "onGameInitSuccess() mGameInfo = %s", mGameInfo);
        // The tips start only after a successful sync, using any tips from the fetched app
        // settings.
        startLoadingTips(mLoadingTips, mAppSettingInfo);
        // The version check runs through the pool; inside it, the network prompt and the download
        // are switched back to the main thread.
        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                downloadAppIfNeeded();
            }
        });
    }

    private void onGameInitError(boolean isRetry, String tips) {
        onGameInitError(isRetry, tips, null);
    }

    /**
     * Closes the screen with the generic error toast; the tips text goes only to the logs.
     */
    private void onGameInitError(final boolean isRetry, String tips, String packageName) {
        LogHelper.d(TAG, "onGameInitError() retry? " + isRetry);
        onErrorFinish(tips);

        LogHelper.error("INIT-ERROR", String.format("%s!", tips));
    }

    private void installApk(File apkFile) {
        updateStatus(getString(R.string.veloce_status_install));
        LogHelper.d(TAG, "installApk() apk = %s", apkFile);
        MtjStatsHelper.reportEvent("vg_install");
        mInstallTracer = new TimeTracer("install");
        mInstallTracer.start();
        // VeloceManager receives the package, version name, version code and APK path; its result
        // is moved to the main thread, and onInstallFinished treats a non-null appInfo as success.
        VeloceManager.installApp(mGameInfo.getPkgName(),
                mGameInfo.getVersionName(), mGameInfo.getVersionCode(), apkFile.getAbsolutePath(),
                new VeloceManager.OnInstallCallback() {
                    @Override
                    public void onResult(final VeloceAppInfo appInfo, boolean isSuccess) {
                        ThreadUtils.runUI(new Runnable() {
                            @Override
                            public void run() {
                                onInstallFinished(appInfo);
                            }
                        });
                    }
                });
    }

    /**
     * The finally block deletes the downloaded APK on success, on failure and on the early return
     * when the activity is already finishing.
     */
    private void onInstallFinished(VeloceAppInfo installedApp) {
        try {
            if (isFinishOrDestroy()) {
                return;
            }
            LogHelper.d(TAG, "onInstallFinished() installedApp = %s", installedApp);
            boolean isSuccess = installedApp != null;
            long timeUsed = mInstallTracer != null ? mInstallTracer.stop() : -1;
            MtjStatsHelper.reportEvent(isSuccess ? "vg_install_s" : "vg_install_f", mLaunchPkg,
                    "time_used",
                    String.valueOf(timeUsed));
            if (isSuccess) {
                startApp();
            } else {
                onErrorFinish("install error!");
            }
        } finally {
            clearDownloadedApk();
        }
    }

    private void clearDownloadedApk() {
        if (mDownloadedFile != null) {
            LogHelper.d(TAG, "clearDownloadedApk() file = %s", mDownloadedFile);
            IoUtils.deleteFile(mDownloadedFile);
        }
    }

    /**
     * Compares only version codes: no installed copy means download; a different code, higher or
     * lower, means download and replace; an equal code starts the installed app directly. For
     * example, with server code 12, installed 10 is upgraded, installed 15 is downgraded, and
     * installed 12 starts at once.
     */
    private void downloadAppIfNeeded() {
        LogHelper.d(TAG, "downloadAppIfNeeded() ");
        if (mGameInfo == null) {
            onErrorFinish("no game info!");
            return;
        }
        String pkg = mGameInfo.getPkgName();
        String versionName = mGameInfo.getVersionName();
        int versionCode = mGameInfo.getVersionCode();
        VeloceAppInfo installedApp = VeloceManager.getInstalledApp(pkg);
        LogHelper.d(TAG,
                "downloadAppIfNeeded() pkg = %s, serverVc = %s, installedVc = %s",
                pkg, versionCode, installedApp == null ? "n/a" : installedApp.versionCode);
        boolean needDownload = false;
        if (installedApp == null) {
            // install new one
            LogHelper.d(TAG, "downloadAppIfNeeded() new install!");
            needDownload = true;
        } else if (installedApp.versionCode != versionCode) {
            // replace
            LogHelper.d(TAG, "downloadAppIfNeeded() replace install!");
            needDownload = true;
            if (installedApp.versionCode < versionCode) {
                LogHelper.d(TAG, "downloadAppIfNeeded() app upgrade");
            } else {
                LogHelper.d(TAG, "downloadAppIfNeeded() app downgrade!");
            }
        } else {
            // matched, no download
            LogHelper.d(TAG, "downloadAppIfNeeded() version matched, no download needed!");
        }
        if (needDownload) {
            // checkNetwork may show a dialog, so it is run on the UI thread; the download only
            // starts once the network is accepted.
            ThreadUtils.runUI(new Runnable() {
                @Override
                public void run() {
                    Runnable next = new Runnable() {
                        @Override
                        public void run() {
                            downloadInternal(mGameInfo);
                        }
                    };
                    checkNetwork(next);
                }
            });
        } else {
            startApp();
        }
    }

    private void startApp() {
        updateStatus(getString(R.string.veloce_status_start));
        LogHelper.d(TAG, "startApp() gameInfo = %s", mGameInfo);
        MtjStatsHelper.reportEvent("vg_start");

        // The start tracer is stopped in onStartFinished to report how long the launch took.
        mStartTracer = new TimeTracer("start");
        mStartTracer.start();

        // Set before the call so that an onStop caused by the game appearing schedules the delayed
        // finish.
        mIsStartingApp = true;
        VeloceManager.startApp(mGameInfo.getPkgName(), new VeloceManager.OnStartCallback() {
            @Override
            public void onResult(final boolean result) {
                ThreadUtils.runUI(new Runnable() {
                    @Override
                    public void run() {
                        onStartFinished(result);
                    }
                });
            }
        });
    }

    private void onStartFinished(boolean isSuccess) {
        LogHelper.d(TAG, "onStartFinished() isSuc? %b, gameInfo = %s", isSuccess, mGameInfo);
        // Cleared before the finishing check so the flag is reset even when the result is ignored.
        mIsStartingApp = false;
        if (isFinishOrDestroy()) {
            return;
        }
        long timeUsed = mStartTracer != null ? mStartTracer.stop() : -1;
        MtjStatsHelper.reportEvent("action_game_swan", "3");
        MtjStatsHelper.reportEvent(isSuccess ? "vg_start_s" : "vg_start_f", mLaunchPkg,
                "time_used",
                String.valueOf(timeUsed));
        if (isSuccess) {
            // The transition is set before finish so this screen closes with the exit animation.
            this.overridePendingTransition(R.anim.dx_exit_in_anim, R.anim.dx_exit_out_anim);
            finish();
            // notify game launch
            AppContextProvider.execute(new Runnable() {
                @Override
                public void run() {
                    WKGameManager.getInstance(getActivity()).notifyGameLaunch(mLaunchPkg);
                }
            });
        } else {
            onErrorFinish("start error!");
        }
    }

    private boolean isFinishOrDestroy() {
        return isFinishing() || mIsDestroyed;
    }

    /**
     * Builds the FileDownloader task: the target is a name derived from the package and version
     * code in the mini-game APK directory, and any file already there is deleted first. setup must
     * run before getImpl, and the false flag marks the path as a file, not a directory. Progress
     * callbacks come at most every 50 ms and speed updates every 400 ms.
     */
    private BaseDownloadTask createDownloadTask(GameInfo gameInfo) {
        String originalDownloadUrl = gameInfo.getOriginalDownloadUrl();
        // init download path and name
        String fileName = getDownloadFileName(gameInfo);
        final File downloadedFile = new File(MiniGameManager.getDownloadApkDir(), fileName);
        IoUtils.deleteFile(downloadedFile);
        FileDownloader.setup(this);
        BaseDownloadTask task = FileDownloader.getImpl().create(originalDownloadUrl)
                .setPath(downloadedFile.getAbsolutePath(), false)
                .setCallbackProgressMinInterval(50)
                .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        LogHelper.d(TAG, "DownloadTask#pending() soFarBytes = %d, totalBytes = %d",
                                soFarBytes, totalBytes);
                        // pending only logs the target path; the download tracer is started by
                        // downloadInternal.
                        onDownloadStart(task);
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag,
                            boolean isContinue,
                            int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        LogHelper.d(TAG, "DownloadTask#connected() etag = %s, isContinue = %b, "
                                + "soFarBytes = %d, totalBytes = %d", etag, isContinue, soFarBytes,
                                totalBytes);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        LogHelper.d(TAG, "DownloadTask#progress() soFarBytes = %d, "
                                + "totalBytes = %d", soFarBytes, totalBytes);
                        // A fraction from 0 to 1; for example 5,242,880 of 20,971,520 bytes gives
                        // 0.25. When totalBytes is 0 or negative (size not known), it stays at 0.
                        float progress = totalBytes > 0 ? soFarBytes * 1.0f / totalBytes : 0f;
                        onDownloadProgress(progress);
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        LogHelper.d(TAG, "DownloadTask#paused() soFarBytes = %d, totalBytes = %d",
                                soFarBytes, totalBytes);
                        // A pause, including the one from cleanUp, counts as a failed download.
                        onDownloadFinished(task, false);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        LogHelper.d(TAG, "DownloadTask#completed() ");
                        onDownloadFinished(task, true);
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        LogHelper.e(TAG, "DownloadTask#error() error = %s", e);
                        onDownloadFinished(task, false);
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                        LogHelper.e(TAG, "DownloadTask#warn() ");
                        // A warn callback is handled as a failure, the same as error.
                        onDownloadFinished(task, false);
                    }
                });
        return task;
    }

    private void downloadInternal(GameInfo gameInfo) {
        LogHelper.d(TAG, "downloadInternal() gameInfo = %s", gameInfo);
        BaseDownloadTask task = createDownloadTask(gameInfo);
        if (task != null) {
            // Stored before start so that from now on back-press needs confirmation and cleanUp
            // can pause the task.
            mDownloadTask = task;
            mDownloadTask.start();

            // report download
            MtjStatsHelper.reportEvent("vg_down", mLaunchPkg);
            // The tracer starts after start(), so the time reported in onDownloadFinished begins
            // here.
            mDownloadTracer = new TimeTracer("Download");
            mDownloadTracer.start();
        } else {
            // With no task, the flow goes straight to the failure path and shows the retry dialog.
            onDownloadFinished(null, false);
        }
    }

    private void onDownloadStart(BaseDownloadTask task) {
        LogHelper.d(TAG, "onDownloadStart() file = %s", task.getTargetFilePath());
    }

    private String getDownloadFileName(GameInfo gameInfo) {
        // Each character that is not an ASCII letter or digit becomes an underscore; package
        // com.example.game at version code 12 gives com_example_game_12.apk.
        String fileName = String.format("%s_%d",
                gameInfo.getPkgName().replaceAll("[^a-zA-Z0-9]", "_"),
                gameInfo.getVersionCode());
        fileName = fileName + ".apk";
        return fileName;
    }

    private void onDownloadProgress(float progress) {
        LogHelper.d(TAG, "onDownloadProgress() progress = %f", progress);
        // The percentage is truncated, not rounded: 0.257 gives 25.
        String status = getString(R.string.veloce_status_download, (int) (progress * 100));
        updateStatus(status);
    }

    /**
     * Success needs a task, a success flag and an existing file at the task's target path; any
     * other outcome shows the download-error retry dialog.
     */
    private void onDownloadFinished(BaseDownloadTask task, boolean isSuccess) {
        if (isFinishOrDestroy()) {
            return;
        }
        long timeUsed = mDownloadTracer != null ? mDownloadTracer.stop() : -1;
        LogHelper.d(TAG, "onDownloadFinished() task = %s, isSuccess? %b, timeUsed = %d ms",
                task, isSuccess, timeUsed);
        MtjStatsHelper.reportEvent(isSuccess ? "vg_down_s" : "vg_down_f", mLaunchPkg,
                "time_used",
                String.valueOf(timeUsed));

        File apkFile = null;
        if (task != null && isSuccess) {
            String downloadedFilePath = task.getTargetFilePath();
            LogHelper.d(TAG, "onDownloadFinished() apkFile = %s", downloadedFilePath);
            apkFile = new File(downloadedFilePath);
        }
        if (apkFile != null && apkFile.exists()) {
            // Stored before installing so onInstallFinished can delete this file when installation
            // ends.
            mDownloadedFile = apkFile;
            installApk(apkFile);

            NativeGameCache cache = new NativeGameCache();
            cache.setPath(apkFile.getPath());
            // Size in megabytes rounded to two decimals: 10,000,000 bytes is 9.5367 MB, times 100
            // rounds to 954, giving 9.54.
            float sizeMb = apkFile.length() / (1024 * 1024f);
            cache.setLength(Math.round(sizeMb * 100) / 100.0f);
            cache.setPkg(mLaunchPkg);
            HomeDataManager.INSTANCE.addCache(cache);
        } else {
            showRetryDialog(R.string.veloce_retry_dialog_msg_download_error);
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; once the activity
     * is finishing the toast is skipped, and the toast text is always the generic error, never
     * tips.
     */
    private void onErrorFinish(String tips) {
        LogHelper.e(TAG, "onErrorFinish() tips = %s", tips);
        ThreadUtils.runUI(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                String msg = getString(R.string.veloce_status_finish_error);
                ToastUtils.toast(MiniGameActivity.this, msg, Toast.LENGTH_LONG);
                finish();
            }
        });
    }

    private void onUserQuit() {
        // A back press while the quit dialog is showing is ignored, so only one dialog exists.
        if (mQuitDialog != null && mQuitDialog.isShowing()) {
            return;
        }
        if (isFinishOrDestroy()) {
            return;
        }
        // report ui quit
        long timeUsed = mLoadingTracer != null ? mLoadingTracer.stop() : -1;
        MtjStatsHelper.reportEvent("vg_load_uq", mLaunchPkg, "time_used",
                String.valueOf(timeUsed));
        // handle user quit action
        if (mDownloadTask != null) {
            // show dialog to user and confirm quit
            final GBCommonDialog dialog = new GBCommonDialog(getActivity());
            dialog.setTitle(R.string.gb_quit_dialog_title);
            dialog.setMessage(R.string.gb_quit_dialog_msg);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setOkBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit ad is requested before finish; cancel has no listener and only
                    // closes the dialog.
                    CsjConfig.INSTANCE.loadDialogAd(null, "dialog_ad_exit_game", 0);
                    finish();
                }
            });
            dialog.setCancelBtn(R.string.gb_quit_dialog_cancel, null);
            dialog.show();
            mQuitDialog = dialog;
        } else {
            finish();
        }
    }

    /**
     * No network shows the retry dialog and drops next. Mobile data shows the warning unless it
     * was already accepted in this process. Wi-Fi runs next at once.
     */
    private void checkNetwork(final Runnable next) {
        int networkType = NetworkUtils.getNetworkType(getActivity());
        LogHelper.d(TAG, "onInitPermissionOk() netType = " + networkType);
        if (!NetworkUtils.isNetworkAvaialble(getActivity())) {
            onNoNetwork();
        } else {
            // network ok.
            if (networkType != ConnectivityManager.TYPE_WIFI) {
                // not wifi
                View.OnClickListener onOkListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sIsNetworkAPNWarned = true; // show apn only once
                        if (next != null) {
                            next.run();
                        }
                    }
                };
                boolean isShow = showNetworkWarningDialog(getActivity(), sIsNetworkAPNWarned,
                        onOkListener);
                // When the warning is not shown, because it was already accepted or the activity
                // is finishing, the download continues without asking.
                if (!isShow && next != null) {
                    next.run();
                }
            } else {
                if (next != null) {
                    next.run();
                }
            }
        }
    }

    /**
     * Returns true only when a dialog was shown; the caller then waits for the OK button to run
     * its action. A true checkAPN means the warning was already accepted.
     */
    private boolean showNetworkWarningDialog(final Activity activity, boolean checkAPN,
            final View.OnClickListener onOkClick) {
        if (checkAPN) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        final GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.veloce_mobile_dialog_title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(Html.fromHtml(activity.getString(R.string.veloce_mobile_dialog_msg)));
        // Back and cancel both close the activity, and touches outside are disabled, so only OK
        // lets the download go on.
        dialog.setCancelBtn(R.string.veloce_mobile_dialog_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                activity.finish();
            }
        });
        dialog.setOkBtn(R.string.veloce_mobile_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkClick != null) {
                    onOkClick.onClick(v);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
        dialog.show();
        return true;
    }

    private void onNoNetwork() {
        showRetryDialog(R.string.veloce_retry_dialog_msg_no_network);
    }

    /**
     * Retry starts the whole flow again by relaunching for the same package and finishing this
     * instance; every exit from the dialog closes this screen.
     */
    private void showRetryDialog(final int msgResId) {
        ThreadUtils.runUI(new Runnable() {
            @Override
            public void run() {
                final GBCommonDialog dialog = new GBCommonDialog(MiniGameActivity.this);
                dialog.setTitle(R.string.veloce_retry_dialog_title);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(msgResId);
                dialog.setCancelBtn(R.string.veloce_retry_dialog_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                dialog.setOkBtn(R.string.veloce_retry_dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // retry by relaunching
                        MiniGameManager.launchApp(MiniGameActivity.this, mLaunchPkg);
                        finish();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so background callbacks can call it; the update is dropped once the
     * activity is finishing or destroyed.
     */
    private void updateStatus(final String status) {
        ThreadUtils.runUI(new Runnable() {
            @Override
            public void run() {
                if (isFinishOrDestroy()) {
                    return;
                }
                mLoadingText.setText(status);
            }
        });
    }
}
