/*
 * Lists the games from GameManager.getHistoryGames, loading them on TaskExecutor and showing them
 * on the UI thread through uiHandler message 1. When a load finishes, the loading view is hidden
 * and either the list or an empty view appears; the empty view's button closes the screen with
 * RESULT_CANCELED. The list reloads whenever GameManager reports a change. The adapter refreshes
 * on resume and on package events of types 2, 3 and 4. Tapping a row opens GameDetailActivity for
 * that package, and a downloading-count broadcast sets the title bar badge.
 */
package com.baidu.gamebox.module.cloudgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldato.optimizer.base.BaseActivity;
import com.baidu.gamebox.module.cloudgame.list.GameListAdapter;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;
import com.baidu.yunapp.R;
import com.daldato.common.ui.view.TitleBarBackListener;
import com.daldato.optimizer.concurrent.TaskExecutor;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.helper.ReceiverUtils;
import com.daldato.optimizer.base.CallbackHandler;
import com.daldato.optimizer.packages.PackageMonitor;
import com.daldato.optimizer.ui.DxRevealButton;
import com.daldato.optimizer.ui.DxTitleBar;

import java.util.List;

public class GameHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, GameManager.Listener, TitleBarBackListener,
        PackageMonitor.Listener, CallbackHandler.MessageCallback {
    private LinearLayout emptyView;
    private DxRevealButton emptyButton;
    private DxTitleBar titleBar;
    private ListView listView;

    /**
     * Created on the first non-empty load and reused afterwards through setGames.
     */
    private GameListAdapter adapter;

    private GameManager gameManager;
    private CallbackHandler uiHandler;
    /**
     * Written on the executor thread and read in showGames on the UI thread after message 1
     * arrives.
     */
    private List<GameInfo> games;
    private LinearLayout loadingView;

    /**
     * Switches to the UI thread with runOnUiThread before updating the badge; a missing extra
     * counts as 0.
     */
    private BroadcastReceiver downloadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("android.intent.action.APP_DOWNLOADING_COUNT".equals(intent.getAction())) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateDownloadCount(IntentUtils.getIntExtra(intent, "extra.appsCount", 0));
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);

        initViews();

        PackageMonitor.getInstance().addListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.APP_DOWNLOADING_COUNT");
        ReceiverUtils.registerReceiver(this, downloadCountReceiver, filter);
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyButton = (DxRevealButton) findViewById(R.id.empty_btn);
        listView = (ListView) findViewById(R.id.game_list);
        loadingView = (LinearLayout) findViewById(R.id.loading_ll);
        titleBar = (DxTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.main_drawer_history);
        titleBar.setBackListener(this);
        // gameManager and uiHandler have to be set before loadGames, since the background task
        // uses both.
        gameManager = GameManager.getInstance(this);
        uiHandler = new CallbackHandler(this);

        emptyButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Stays registered until onDestroy, so game changes reload the list even while the screen
        // is paused.
        gameManager.addListener((GameManager.Listener) this);

        loadGames();
    }

    /**
     * Each call starts a new background load; when calls overlap, the load that finishes last
     * decides the list shown.
     */
    private void loadGames() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                games = gameManager.getHistoryGames();
                uiHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            showGames();
        }
    }

    private void showGames() {
        loadingView.setVisibility(View.GONE);
        // Empty result: the empty view is shown and an existing list is cleared through setGames;
        // no adapter is created for an empty first load.
        if (games.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setGames(games);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            // The first non-empty result creates the adapter and attaches it; later results only
            // replace its data.
            if (adapter == null) {
                adapter = new GameListAdapter(this, games);
                listView.setAdapter(adapter);
            } else {
                adapter.setGames(games);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No adapter exists before the first non-empty load, so there is nothing to refresh yet.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are swallowed so the rest of the cleanup still runs.
        try {
            if (downloadCountReceiver != null) {
                unregisterReceiver(downloadCountReceiver);
            }
        } catch (Exception ignored) {
        }
        gameManager.removeListener(this);
        PackageMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's game is read from the adapter, and its package goes in the extra.pkg extra
        // that GameDetailActivity reads.
        GameInfo gameInfo = (GameInfo) adapter.getItem(position);
        String pkgName = gameInfo.getPkgName();
        Intent intent = new Intent(this, GameDetailActivity.class);
        intent.putExtra("extra.pkg", pkgName);
        startActivitySafely(intent);
        GameStats.report(this, "ghrdp", pkgName);
    }

    @Override
    public void onClick(View v) {
        if (emptyButton == v) {
            // Closes this screen with RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onGamesChanged() {
        // Safe to call from any thread, since loadGames only hands work to the executor.
        loadGames();
    }

    @Override
    public void onFileCountChanged(int fileCount) {

    }

    private void updateDownloadCount(int count) {
        // The badge is shown only for a positive count.
        titleBar.setBadge(count > 0, count);
    }

    @Override
    public void onPackageEvent(PackageMonitor.Event e) {
        // Event types 2, 3 and 4 refresh the adapter on the UI thread; before the first list is
        // shown there is nothing to refresh.
        if (e.type == 2 || e.type == 3
                || e.type == 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refresh();
                    }
                }
            });
        }
    }
}
