/*
 * Shows one game, looked up by the package name in the extra.pkg intent extra, with its icon,
 * name, size, play count, description and screenshots, plus buttons to play, download or open the
 * download manager. Download progress comes from a GameDownloadTask rebuilt on every resume. Task
 * callbacks and matching package events all send message 1 to uiHandler, which redraws the
 * progress view on the UI thread. GameManager changes, received only while resumed, re-run
 * updateButtons, which re-reads the game and finishes the activity if it is gone. A
 * downloading-count broadcast sets the title bar badge.
 */
package com.baidu.gamebox.module.cloudgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamebox.common.base.ImageDownloader;
import com.daldato.optimizer.base.BaseActivity;
import com.baidu.gamebox.common.utils.DisplayUtils;
import com.baidu.gamebox.common.utils.FormatUtils;
import com.baidu.gamebox.module.cloudgame.list.SnapshotAdapter;
import com.baidu.gamebox.module.cloudgame.list.SpaceItemDecoration;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.gamebox.module.download.DownloadManager;
import com.baidu.gamebox.module.download.DownloadMgrActivity;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.DxProgressBar;
import com.daldato.common.ui.view.TitleBarBackListener;
import com.daldato.download.api.DownloadTask;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.utils.StatsReporter;
import com.daldato.optimizer.base.CallbackHandler;
import com.daldato.optimizer.packages.PackageMonitor;
import com.daldato.optimizer.ui.DxRevealButton;
import com.daldato.optimizer.ui.DxTitleBar;
import com.daldato.optimizer.utils.AppUtils;

public class GameDetailActivity extends BaseActivity implements View.OnClickListener,
        GameDownloadTask.Callback, GameManager.Listener, TitleBarBackListener, PackageMonitor.Listener,
        CallbackHandler.MessageCallback {

    private RecyclerView snapshotList;
    private ImageView appIcon;
    private ImageView stampView;
    private TextView appName;
    private TextView appSize;
    private TextView playCount;
    private TextView description;

    /**
     * Progress view that also acts as the main download action; GameDownloadHelper draws the
     * task's progress into it.
     */
    private DxProgressBar actionButton;
    private DxTitleBar titleBar;
    private DxRevealButton downloadButton;
    private DxRevealButton playButton;

    private GameManager gameManager;

    private ImageDownloader imageLoader;
    /**
     * Package name from extra.pkg, used as the key to re-read gameInfo from gameManager on every
     * button refresh.
     */
    private String pkgName;
    private GameInfo gameInfo;
    /**
     * Replaced on every onResume by refreshDownloadState, and null before the first resume.
     */
    private GameDownloadTask downloadTask;

    /**
     * Hands the count to uiHandler before touching the title bar; a missing extra gives 0, which
     * hides the badge.
     */
    private BroadcastReceiver downloadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("android.intent.action.APP_DOWNLOADING_COUNT".equals(intent.getAction())) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadCount(IntentUtils.getIntExtra(intent, "extra.appsCount", 0));
                    }
                });
            }
        }
    };

    /**
     * Created in onCreate only after the game lookup succeeds; message 1 on it always means
     * refresh progress.
     */
    private CallbackHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);

        gameManager = GameManager.getInstance(this);

        pkgName = IntentUtils.getStringExtra(getIntent(), "extra.pkg");
        gameInfo = gameManager.getGame(pkgName);
        // An unknown package ends the activity before views, listeners, uiHandler and the receiver
        // are set up.
        if (gameInfo == null) {
            finish();
            return;
        }

        initViews();

        PackageMonitor.getInstance().addListener(this);

        // Created before the receiver is registered, because onReceive posts through it.
        uiHandler = new CallbackHandler(this);

        // register broadcast for app count
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.APP_DOWNLOADING_COUNT");
        // Registered for the activity's whole life and unregistered in onDestroy.
        ReceiverUtils.registerReceiver(this, downloadCountReceiver, filter);
    }

    /**
     * Creates the download task and refreshes the progress and the buttons.
     */
    private void refreshDownloadState() {
        // Builds a new task each time and sets this activity as its callback.
        downloadTask = GameDownloadHelper.createTask(this, gameInfo);
        downloadTask.setCallback(this);
        // For any status other than -1 and 6, the task is first synced with DownloadManager under
        // its task key.
        if (downloadTask.status != -1 &&
                downloadTask.status != 6) {
            DownloadManager.getInstance(this).syncTask(downloadTask, downloadTask.getTaskKey());
        }
        // Progress first, then buttons. updateButtons reads downloadTask.getState(), so the task
        // has to be set before it runs.
        updateProgress();
        updateButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause. The refresh right after it
        // picks up any change missed while paused.
        gameManager.addListener((GameManager.Listener) this);
        refreshDownloadState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameManager.removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch also covers the early finish in onCreate, where the receiver was never
        // registered.
        try {
            if (downloadCountReceiver != null) {
                unregisterReceiver(downloadCountReceiver);
            }
        } catch (Exception ignored) {
        }
        PackageMonitor.getInstance().removeListener(this);
    }

    private void updateProgress() {
        GameDownloadHelper.updateProgressView(this, downloadTask, actionButton);
    }

    private void initViews() {
        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        appIcon = (ImageView) findViewById(R.id.app_icon);
        appName = (TextView) findViewById(R.id.app_name);
        appSize = (TextView) findViewById(R.id.app_size);
        playCount = (TextView) findViewById(R.id.play_count);
        description = (TextView) findViewById(R.id.description);
        stampView = (ImageView) findViewById(R.id.stamp);
        playButton = (DxRevealButton) findViewById(R.id.play_btn);
        actionButton = (DxProgressBar) findViewById(R.id.action_button);
        downloadButton = (DxRevealButton) findViewById(R.id.down_btn);
        downloadButton.setOnClickListener(this);

        snapshotList = (RecyclerView) findViewById(R.id.snapshot_list);
        snapshotList.setHasFixedSize(true);
        // 16dp converted to pixels is the gap between screenshots, drawn in opaque white by the
        // decoration.
        final int space = (int) DisplayUtils.dpToPx(GameDetailActivity.this, 16);
        final int color = 0xFFFFFFFF;
        snapshotList.addItemDecoration(new SpaceItemDecoration(GameDetailActivity.this, 0, space, color));
        snapshotList.setAdapter(new SnapshotAdapter(GameDetailActivity.this, gameInfo.getSnapshotUrl()));

        titleBar.setTitle(R.string.game_detail_title);
        titleBar.setBackListener(this);
        // Title bar action that opens the download manager and reports a stats event.
        titleBar.addActionButton(R.mipmap.ic_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameDetailActivity.this, DownloadMgrActivity.class);
                startActivitySafely(intent);
                StatsReporter.report("mp", "mdd", 1);
            }
        });
        playButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // game information
        appName.setText(gameInfo.getName());

        // Turns literal backslash-n sequences into real line breaks; a null or empty description
        // is passed to the format string unchanged.
        String desc = gameInfo.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            desc = gameInfo.getDescription().replace("\\n", "\n");
        }
        description.setText(getString(R.string.game_detail_desc, desc));
        playCount.setText(getString(R.string.game_launch_count,
                FormatUtils.formatCount(this, gameInfo.getPlayCount())));
        appSize.setText(FormatUtils.formatSize(gameInfo.getSize(), false));
        imageLoader = new ImageDownloader(this);
        imageLoader.download(gameInfo.getIconUrl(), appIcon);

        // A game that cannot be played yet reports a stats event each time the screen is created.
        if (!gameInfo.canPlay()) {
            GameStats.report(this, "gdpcp", gameInfo.getPkgName());
        }
    }

    private void updateButtons() {
        // refresh game information
        gameInfo = gameManager.getGame(pkgName);
        if (gameInfo == null) {
            finish();
            return;
        }

        // Playable: the stamp is hidden and play is enabled. The extra download button appears
        // only when the task state is 3 or -1 and the package is not installed.
        if (gameInfo.canPlay()) {
            stampView.setVisibility(View.GONE);
            playButton.setEnabled(true);
            playButton.setText(R.string.playgame);
            if (downloadTask.getState() == 3
                    || downloadTask.getState() == -1) {
                if (AppUtils.isAppInstalled(this, gameInfo.getPkgName())) {
                    downloadButton.setVisibility(View.GONE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                downloadButton.setVisibility(View.GONE);
            }
        } else {
            // Not playable: play is disabled with alternate text, the download button is hidden
            // and the stamp is shown.
            playButton.setText(R.string.game_detail_playgame_disable);
            playButton.setEnabled(false);
            downloadButton.setVisibility(View.GONE);
            stampView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The progress button and the download button start the same helper action with the same
        // stats key; the download button hides itself first.
        if (actionButton == v) {
            GameDownloadHelper.handleActionClick(this, downloadTask, "gdpcd", false);
        } else if (downloadButton == v) {
            downloadButton.setVisibility(View.GONE);
            GameDownloadHelper.handleActionClick(this, downloadTask, "gdpcd", false);
        } else if (playButton == v) {
            // An installed package is launched directly. Otherwise the game goes through
            // gameManager.playGame and a stats event is reported.
            if (AppUtils.isAppInstalled(GameDetailActivity.this, gameInfo.getPkgName())) {
                AppUtils.launchApp(GameDetailActivity.this, gameInfo.getPkgName());
            } else {
                gameManager.playGame(GameDetailActivity.this, gameInfo);
                GameStats.report(this, "gdpp", gameInfo.getPkgName());
            }
        }
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    /**
     * Each of the three download callbacks only sends message 1, so the progress redraw runs on
     * the UI thread whatever thread calls them.
     */
    @Override
    public void onDownloadError(DownloadTask task, int errCode) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onDownloadUpdate(DownloadTask task, int errCode, int addition) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onNetworkStateChanged(DownloadTask task, boolean connected, int lastErr, int wifiManagerState) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onPackageEvent(PackageMonitor.Event e) {
        // Only event types 2, 3 and 4 for this game's package trigger a progress refresh; any
        // other event is ignored.
        if (e.type == 2 || e.type == 3
                || e.type == 4) {
            PackageMonitor.PackageEvent event = (PackageMonitor.PackageEvent) e;
            if (gameInfo.getPkgName().equals(event.pkgName)) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onFileCountChanged(int fileCount) {

    }

    @Override
    public void handleMessage(Message msg) {
        // 1 is the only message number this class sends; other messages are ignored.
        if (msg.what == 1) {
            updateProgress();
        }
    }

    @Override
    public void onGamesChanged() {
        // Posted to uiHandler so updateButtons runs on the UI thread whatever thread GameManager
        // calls from.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                updateButtons();
            }
        });
    }

    private void updateDownloadCount(int count) {
        // The badge is shown only for a positive count.
        titleBar.setBadge(count > 0, count);
    }

}
