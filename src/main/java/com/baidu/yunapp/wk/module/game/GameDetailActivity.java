/*
 * Shows one game's detail screen for an id passed in the intent, first filling the header from a
 * cached HomeDataManager entry when there is one and then fetching fresh detail on a pool thread
 * and applying it on the UI thread. localView fills the name, score, tags, images and play button,
 * while loadData wires the download button and the HTML description. btnStatus sets the download
 * button's text and writes a status into the shared GameDetailManager, which the click handler
 * reads back to choose between download, install and open. A Handler is registered with
 * GameDetailManager in initView and removed in onDestroy.
 */
package com.baidu.yunapp.wk.module.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.display.app.android.ext.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.game.fragment.GameDetailManager;
import com.baidu.yunapp.wk.module.game.model.Game;
import com.baidu.yunapp.wk.module.share.ShareDialog;
import com.baidu.yunapp.wk.module.share.ShareMsg;
import com.baidu.yunapp.wk.net.NetConfig;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import com.baidu.yunapp.wk.repoter.WKStats;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.baidu.yunapp.wk.utils.ApkUtil;
import com.baidu.yunapp.wk.utils.DownloadUtils;
import core.common.utils.app.AppContextProvider;
import lib.core.ui.titlebar.listener.BackStackListener;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.DxTitleBar;
import com.daldato.optimizer.utils.PackageUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 游戏详情
 *
 */
public class GameDetailActivity extends BaseActivity {
    public static final String TAG = "GameDetailActivity";
    public static final String GAME_ID = "game_id";
    public Game.GameDetail mGameInfo;
    public ImageView coverImageView; // 背景图
    public ImageView logoImageView; // 游戏logo
    public TextView gameName; // 游戏名称
    public TextView gameScore; // 游戏评分
    public TextView gameLabel; // 游戏标签
    public TextView playGameBtn; // 玩的按钮
    public TextView downGame; // 下载游戏
    public TextView mDesc; // 游戏描述

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // A missing extra yields id 0, which is looked up and fetched like any other id.
        final int gameid = getIntent().getIntExtra(GAME_ID, 0);
        MtjStatsHelper.reportEvent("game_detail_page");

        // A cached entry lets the header render at once, before the network reply arrives; it is
        // null when the id is not cached.
        mGameInfo = HomeDataManager.INSTANCE.getGameInfoFromId(gameid);
        // initView must run before localView, because localView writes into the views that
        // initView looks up.
        initTitle();
        initView();
        if (mGameInfo != null) {
            localView(mGameInfo);
        }

        DxOptThreadPool.getInstance().addUiTask(new Runnable() {
            @Override
            public void run() {
                // The request runs on the pool thread, and its result is handed back through
                // runOnUiThread because views may only be changed on the UI thread.
                final Game.GameDetail data = WKGameRequest.gameDetail(GameDetailActivity.this, gameid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch closes the screen only when nothing cached was shown.
                        // Otherwise the cached header stays, but loadData never runs, so the
                        // download button and description are left unset.
                        if (data == null) {
                            if (mGameInfo == null) {
                                Toast.makeText(AppContextProvider.getContext(),
                                        getBaseContext().getResources().getString(R.string.game_detail_empty), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            return;
                        }
                        // The header is drawn from the fresh data only if the cache did not
                        // already draw it.
                        if (mGameInfo == null) {
                            localView(data);
                        }
                        // mGameInfo is replaced before loadData, which reads it, and the download
                        // click handler reads it again at click time.
                        mGameInfo = data;
                        loadData();
                    }
                });
            }
        });
    }

    private void initTitle() {
        final DxTitleBar title = (DxTitleBar) findViewById(com.baidu.yunapp.R.id.dx_title);
        title.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        title.setTitleText("");
        title.setTitleBackgroundResource(R.color.transparent);
        title.setBackListener(new BackStackListener() { // 返回
            @Override
            public void onBackStack() {
                finish();
            }
        });
        title.setBackIcon(R.drawable.game_detail_back);
        // The settings slot is resized to 32dp square before the share icon is put into it.
        final View settings = title.findViewById(R.id.settings);
        final ViewGroup.LayoutParams lp = settings.getLayoutParams();
        lp.height = DensityUtil.dpToPx(this, 32);
        lp.width = DensityUtil.dpToPx(this, 32);
        settings.setLayoutParams(lp);
        title.setSettingsButton(R.drawable.icon_game_detail_share, new View.OnClickListener() { // 分享
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void initView() {
        coverImageView = (ImageView) findViewById(R.id.iv_bac);
        logoImageView = (ImageView) findViewById(R.id.iv_game_logo);
        gameName = (TextView) findViewById(R.id.tv_game_name);
        gameScore = (TextView) findViewById(R.id.tv_game_score);
        gameLabel = (TextView) findViewById(R.id.tv_game_label);
        playGameBtn = (TextView) findViewById(R.id.tv_play);
        downGame = (TextView) findViewById(R.id.tv_download);
        mDesc = (TextView) findViewById(R.id.tv_game_desc);
        GameDetailManager.getInstance().addReceiver();
        // A message with what == 1 switches the button to install and re-enables it. Returning
        // false lets the Handler's own handleMessage still run.
        GameDetailManager.getInstance().addHandler(new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    downGame.setText(R.string.game_detail_install);
                    downGame.setEnabled(true);
                }
                return false;
            }
        }));
        // Preloads the detail-page dialog ad for this screen.
        CsjConfig.INSTANCE.loadDialogAd(this, "dialog_ad_detail", 0);
    }

    /* 加载数据 */
    private void loadData() {
        // The fetch can finish after the user has left the screen. In that case the listener and
        // image loads are skipped.
        if (isFinishing()) {
            return;
        }

        downGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String downloadUrl = mGameInfo.getDownloadUrl();
                // The status lives in GameDetailManager and is written by btnStatus: 0 downloads,
                // 1 installs the downloaded APK, 2 launches the installed package, and any other
                // value does nothing.
                int status = GameDetailManager.getInstance().getStatus();
                switch(status) {
                    case 0: // 下载
                        MtjStatsHelper.reportEvent("game_detail_download");
                        // Marks this game id as downloading. A later btnStatus (for example on
                        // resume) then shows the disabled downloading state instead of recomputing
                        // the status.
                        GameDetailManager.getInstance().setGameDownLoading(mGameInfo.getId());
                        DownloadUtils.downloadUrl(downloadUrl, mGameInfo.getName());
                        downGame.setText(R.string.game_detail_downloading);
                        downGame.setEnabled(false);
                        break;
                    case 1: // 安装
                        ApkUtil.installApkFromDownLoad(downloadUrl);
                        break;
                    case 2: // 打开
                        PackageUtils.launchApp(GameDetailActivity.this, mGameInfo.getPkg());
                        break;
                    default:
                        break;
                }
            }
        });
        // The intro is treated as HTML and rendered with Html.fromHtml.
        mDesc.setText(Html.fromHtml(mGameInfo.getIntro()));
        // The banner is loaded again because the fetched detail may carry a different banner than
        // the cached one used by localView.
        Glide.with(getApplicationContext()).load(mGameInfo.getBanner())
                .dontAnimate()
                .placeholder(R.drawable.image_load_default_drawable)
                .error(R.drawable.image_load_default_drawable)
                .transform(new CenterCrop())
                .into(coverImageView);
        // Recomputes the download button now that the fresh download fields are in mGameInfo.
        btnStatus();
    }

    private void localView(final Game.GameDetail gameDetail) {
        // Records in GameDetailManager which game this screen shows.
        GameDetailManager.getInstance().setCurGameID(gameDetail.getId());
        Glide.with(AppContextProvider.getContext()).load(gameDetail.getBanner())
                .dontAnimate()
                .placeholder(R.drawable.image_load_default_drawable)
                .error(R.drawable.image_load_default_drawable)
                .transform(new CenterCrop())
                .into(coverImageView);
        Glide.with(AppContextProvider.getContext()).load(gameDetail.getLogo())
                .dontAnimate()
                .placeholder(R.drawable.image_load_default_drawable)
                .error(R.drawable.image_load_default_drawable)
                .transform(new CenterCrop(), new RoundedCorners((int)getResources().getDimension(R.dimen.cover_radius)))
                .into(logoImageView);
        gameName.setText(gameDetail.getName());
        gameScore.setText(getString(R.string.hot_game_score, String.valueOf(gameDetail.getScore())));

        final StringBuffer sb = new StringBuffer();
        // Tags are comma-separated. Empty pieces are skipped and each kept tag gets a trailing
        // space, so "RPG,,Action" becomes "RPG Action ".
        final List<String> infos = Arrays.asList(gameDetail.getTags().split(","));
        if (infos != null && !infos.isEmpty()) {
            for (String info : infos) {
                if (!TextUtils.isEmpty(info)) {
                    sb.append(info + " ");
                }
            }
        }
        gameLabel.setText(sb);

        playGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MtjStatsHelper.reportEvent("game_detail_play");
                // The listener captures the gameDetail passed in rather than mGameInfo. Play
                // therefore uses the detail that first drew the header, which is the cached one
                // when it existed.
                PermissionDialogManager.getInstance().playGameY(GameDetailActivity.this, gameDetail.getId(), WKStats.parseWKGameGroup(1));
                HomeModuleManager.INSTANCE.addHistory(LayoutConfig.INSTANCE.getDETAIL_TAB(), DataPack.INSTANCE.createModuleDetail(gameDetail));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void btnStatus() {
        // All button logic is off unless remote config sets game_download_switch to true. When it
        // is off, the button keeps its layout state.
        if (!NetConfig.fetch(AppContextProvider.getContext()).optBoolean("game_download_switch", false)) {
            return;
        }

        // The button is hidden when there is no detail yet, when downloads are disabled, or when
        // the URL is null or empty.
        if (mGameInfo == null || !mGameInfo.isEnableDownload()) {
            downGame.setVisibility(View.GONE);
            return;
        }

        if (mGameInfo.getDownloadUrl() == null || mGameInfo.getDownloadUrl().isEmpty()) {
            downGame.setVisibility(View.GONE);
            return;
        }

        downGame.setVisibility(View.VISIBLE);
        // An installed package takes precedence over any download state, and status 2 makes the
        // click open it.
        if (PackageUtils.isAppInstalled(this, mGameInfo.getPkg())) {
            GameDetailManager.getInstance().setStatus(2);
            downGame.setText(R.string.game_detail_open_app);
        } else {
            // While this game is downloading, the button stays disabled and the stored status is
            // left unchanged.
            if (GameDetailManager.getInstance().getGameLoading(mGameInfo.getId())) {
                downGame.setText(R.string.game_detail_downloading);
                downGame.setEnabled(false);
                return;
            }
            // An APK already present for this URL gives status 1 (install). Otherwise the status
            // is 0 (download), and the button text stays as the layout default.
            if (ApkUtil.apkExists(mGameInfo.getDownloadUrl())) {
                GameDetailManager.getInstance().setStatus(1);
                downGame.setText(R.string.game_detail_install);
            } else {
                GameDetailManager.getInstance().setStatus(0);
            }
        }
    }

    private void share() {
        final ShareDialog dialog = new ShareDialog(this);
        // Shares a fixed page link with the app name and share message, not anything specific to
        // this game.
        dialog.init(new ShareMsg("http://app.example/share.html",
                getString(R.string.app_name),
                getString(R.string.myitem_share_msg),
                R.drawable.ic_launcher_share
        ), false).from("my").showShareDialog();
        MtjStatsHelper.reportEvent("game_detail_share");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks on every resume, so coming back after installing or downloading updates the
        // button.
        btnStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the Handler added in initView so GameDetailManager stops posting to this
        // destroyed screen.
        GameDetailManager.getInstance().removeHandler();
    }
}
