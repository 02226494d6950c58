/*
 * Shows a bottom-sheet screen while the user waits in a cloud-game queue for the package passed in
 * the "extra.pkg" intent extra. onCreate keeps the sheet hidden and loads the join info and the
 * game and video recommendations on a background thread. It then fills the queue panel, the VIP
 * prompt and the lists on the UI thread and raises the sheet to its peek height. Every action goes
 * through onHandleQueue, which checks the floating-window permission, may ask whether to replace
 * an already active queue, starts the queue, then runs a follow-up. A callback registered with
 * GameQueueManager handles updates for this package: on success it launches the game, and on miss
 * or quit it closes. quit finishes this activity and also the play page held by the join info.
 */
package com.baidu.yunapp.wk.module.game.queue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import lib.base.kit.util.TextHelper;
import core.common.utils.app.AppContextProvider;
import com.daldato.optimizer.utils.IntentUtils;
import com.daldato.optimizer.helper.ReceiverUtils;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.queue.QueueManager;
import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.floating.FloatingManager;
import com.baidu.yunapp.wk.module.game.WKGameManager;
import com.baidu.yunapp.wk.module.game.model.WKGameInfo;
import com.baidu.yunapp.wk.module.game.queue.model.GameQueueInfo;
import com.baidu.yunapp.wk.module.game.queue.model.JoinQueueInfo;
import com.baidu.yunapp.wk.module.passport.vip.VipHelper;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberInfo;
import com.baidu.yunapp.wk.module.passport.vip.VipMemberManager;
import com.baidu.yunapp.wk.module.video.VideoManager;
import com.baidu.yunapp.wk.module.video.model.VideoItem;
import com.baidu.yunapp.wk.module.video.model.VideoModel;
import com.baidu.yunapp.wk.repoter.MtjStatsHelper;
import androidx.cardview.widget.CardView;
import com.baidu.yunapp.wk.utils.UiUtils;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.threadpool.DxOptThreadPool;
import com.daldato.optimizer.ui.CommonDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the recommendation lists that both inner adapters read directly, so the adapters are only
 * created after the background load has filled those lists.
 */
public class GameQueueActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "GameQueueActivity";
    public static final boolean DEBUG = false;

    public static final int VIDEO_COUNT_EACH_ROW = 2;// 视频推荐列表每行的视频数量

    /**
     * Fraction of the screen height used as the sheet's peek height; on a 2000-pixel-tall screen
     * getPeekHeight returns 1600.
     */
    public static final float SHEET_PEEK_HEIGHT_RATIO = 0.8f;

    /**
     * Compared with the join info's package and with every queue update, so updates for other
     * games are ignored.
     */
    public String mLaunchPkg;
    public JoinQueueInfo mJoinQueueInfo;
    /**
     * Set only by setQueuedStatus; once true, onHandleQueue skips the permission check and dialogs
     * and runs its follow-up at once.
     */
    public boolean mHasEnterQueue;
    /**
     * Set in onDestroy and checked by the posted UI step of the background load, so views are not
     * touched after destruction.
     */
    public boolean mIsDestroyed;

    /**
     * Typed as Object, so binding checks each entry's type; only WKGameInfo entries are drawn. The
     * background task replaces the whole list rather than appending.
     */
    public List<Object> mRecommendGames = new ArrayList<>();
    /**
     * Appended to by the background task; the video adapter reads it by position.
     */
    public List<VideoItem> mRecommendVideos = new ArrayList<>();


    public LinearLayoutManager mGameLayoutManager;
    public GridLayoutManager mVideoLayoutManager;
    public GameListAdapter mGameListAdapter;
    public VideoListAdapter mVideoListAdapter;

    public Button mQueueBtn;
    public Button mVipBtn;
    public View mVipBtnContainer;
    public TextView mVipBtnTip;

    public TextView mGamePanelText;
    public RecyclerView mGameList;
    public LinearLayout mGamePanel;
    public TextView mVideoPanelText;
    public RecyclerView mVideoList;
    public LinearLayout mVideoPanel;

    public View mRootView;
    public View mBottomSheetContainer;

    public BottomSheetBehavior mSheetBehavior;
    public LinearLayout mQueuePannel;
    public TextView mQueueInfoText;
    public TextView mQueueInfoDescription;
    public TextView mGameInfoName;
    public TextView mQueueCountNumber;
    public TextView mQueueTimeWait;
    public TextView mQueueTimeUnit;
    public ImageView mGameInfoIcon;

    /**
     * Both dialogs are kept so a new show can dismiss the previous one, and onDestroy can dismiss
     * whichever is still showing.
     */
    public CommonDialog mPermDialog;
    public CommonDialog mQueueSelectDialog;

    /**
     * Created and registered in initJoinQueue and removed in onDestroy; it stays null if the load
     * never reached its UI step.
     */
    public GameQueueManager.Callback mQueueCallback;

    /**
     * The queue button joins with no follow-up. The event is reported whether or not the queue
     * actually starts, because onHandleQueue may still stop at a dialog.
     */
    @Override
    public void onClick(View v) {
        LogHelper.d(TAG, "CLICK " + v);
        if (v == mQueueBtn) {
            onHandleQueue(null);
            MtjStatsHelper.reportEvent("gqp_co", mLaunchPkg);
            return;
        }

        if (v == mVipBtn) {
            VipHelper.launchVip(this, "game_queue");
            return;
        }
    }

    /**
     * Refreshes the VIP button and description when the account-update broadcast registered in
     * onCreate arrives, unless the activity is already finishing.
     */
    public BroadcastReceiver mRefreshVipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                updateVip();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mLaunchPkg = IntentUtils.getStringExtra(intent, "extra.pkg");

        if (TextUtils.isEmpty(mLaunchPkg)) {
            quit();// pkg is empty, quit
        }

        setContentView(R.layout.activity_game_queue);
        initView();

        // Hideable must be true for STATE_HIDDEN to be accepted; the sheet stays hidden until the
        // data has loaded.
        mSheetBehavior.setHideable(true);
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Turning hiding off here means a later swipe can no longer dismiss the sheet once
                // it has reached its peek height.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // once collapsed, the sheet can no longer be hidden
                    mSheetBehavior.setHideable(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });

        // The manager fetch calls run on a pool thread; the results reach the views only through
        // runOnUiThread below.
        DxOptThreadPool.getInstance().addBkgTask(new Runnable() {
            @Override
            public void run() {
                mJoinQueueInfo = GameQueueManager.getJoinQueueInfo();
                // Quits when there is no join info, or when it belongs to a package other than the
                // launched one, so the screen never shows another game's queue.
                if (mJoinQueueInfo == null ||
                        !mJoinQueueInfo.gameInfo.pkgName.equals(mLaunchPkg)) {
                    LogHelper.e(TAG, "invalid JoinQueueInfo: %s", mJoinQueueInfo);
                    quit();
                    return;
                }

                // Game recommendations go into an Object list, matching the element type the game
                // adapter checks when binding.
                List<Object> obs = new ArrayList<>();

                List<WKGameInfo> gameRecommend = GameQueueManager.fetchQueueGameRecommend(
                        GameQueueActivity.this,
                        mLaunchPkg,
                        8);

                LogHelper.d(TAG, "gameRecommend = " + gameRecommend);

                obs.addAll(gameRecommend);

                mRecommendGames = obs;

                List<VideoItem> videoItems = GameQueueManager.fetchQueueVideoRecommend(
                        GameQueueActivity.this,
                        mLaunchPkg,
                        16);

                // Videos are added to the existing list, while the game list above is swapped for
                // a new one.
                mRecommendVideos.addAll(videoItems);

                LogHelper.d(TAG, "videoItems = " + videoItems);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished or been destroyed during the load, for
                        // example through quit or back; in that case no view is touched.
                        if (isFinishing() || mIsDestroyed) {
                            return;
                        }

                        // initJoinQueue runs first because it registers the queue callback and may
                        // quit at once if the queue has already succeeded.
                        initJoinQueue(mJoinQueueInfo);

                        updateVip();

                        // A list is set up only when it has items, so an empty panel keeps the
                        // visibility it has in the layout.
                        if (!mRecommendGames.isEmpty()) {
                            initGameList();
                        }

                        if (!mRecommendVideos.isEmpty()) {
                            initVideoList();
                        }

                        // Moving to COLLAPSED fires the sheet callback set above, which makes the
                        // sheet non-hideable.
                        mSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                        // The background is dimmed only once the sheet is shown, so nothing
                        // darkens during the load.
                        dimBkg(true);
                    }
                });
            }
        });

        // Account updates can change VIP status while this screen is open; the receiver re-reads
        // it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.yunapp.action.ACCOUNT_UPDATE");
        ReceiverUtils.registerReceiver(getActivity(), mRefreshVipReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag drops any posted UI step from the background load that is still pending.
        mIsDestroyed = true;

        // Removing the callback stops later queue updates from calling quit or touching views of a
        // destroyed activity.
        if (mQueueCallback != null) {
            GameQueueManager.removeCallback(mQueueCallback);
        }

        if (mPermDialog != null && mPermDialog.isShowing()) {
            mPermDialog.dismiss();
        }
        if (mQueueSelectDialog != null && mQueueSelectDialog.isShowing()) {
            mQueueSelectDialog.dismiss();
        }

        if (mRefreshVipReceiver != null) {
            unregisterReceiver(mRefreshVipReceiver);
        }
    }

    /**
     * Back behaves like leaving the queue screen entirely: quit also closes the play page, and the
     * close is reported.
     */
    @Override
    public void onBackPressed() {
        quit();
        MtjStatsHelper.reportEvent("gqp_cc", mLaunchPkg);
    }

    private void initView() {

        mRootView = findViewById(R.id.root_view);

        mBottomSheetContainer = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from requires the view to be a direct child of a CoordinatorLayout
        // that carries a bottom-sheet behavior; otherwise it throws.
        mSheetBehavior = BottomSheetBehavior.from(mBottomSheetContainer);
        mSheetBehavior.setPeekHeight(getPeekHeight());

        mQueueBtn = (Button) findViewById(R.id.queue_btn);
        mQueueBtn.setOnClickListener(this);

        mVipBtn = (Button) findViewById(R.id.vip_btn);
        mVipBtn.setOnClickListener(this);

        mVipBtnTip = (TextView) findViewById(R.id.vip_btn_tip);
        // The tip view is shown only when VipHelper returns non-empty text and is removed from
        // layout otherwise.
        String tip = VipHelper.getVipTip(getActivity());
        if (!TextUtils.isEmpty(tip)) {
            mVipBtnTip.setVisibility(View.VISIBLE);
            mVipBtnTip.setText(tip);
        } else {
            mVipBtnTip.setVisibility(View.GONE);
        }

        mVipBtnContainer = findViewById(R.id.vip_btn_container);

        mGamePanelText = (TextView) findViewById(R.id.game_panel_text);
        mGameList = (RecyclerView) findViewById(R.id.game_list);
        mVideoPanelText = (TextView) findViewById(R.id.video_panel_text);
        mVideoList = (RecyclerView) findViewById(R.id.video_list);

        mGamePanel = (LinearLayout) findViewById(R.id.game_panel);
        mVideoPanel = (LinearLayout) findViewById(R.id.video_panel);

        mQueuePannel = (LinearLayout) findViewById(R.id.panel_queue);
        mGameInfoName = (TextView) findViewById(R.id.game_info_name);
        mQueueCountNumber = (TextView) findViewById(R.id.queue_count_number);
        mQueueTimeWait = (TextView) findViewById(R.id.queue_time_wait);
        mQueueTimeUnit = (TextView) findViewById(R.id.queue_time_unit);
        mGameInfoIcon = (ImageView) findViewById(R.id.game_info_icon);
        mQueueInfoText = (TextView) findViewById(R.id.queue_info_text);
        mQueueInfoDescription = (TextView) findViewById(R.id.queue_info_description);
    }

    /**
     * A non-positive screen height yields 0. Otherwise the product is truncated; for example, 1921
     * × 0.8 = 1536.8 becomes 1536.
     */
    private int getPeekHeight() {
        int screeHeight = UiUtils.getScreenHeight(this);
        if (screeHeight > 0) {
            return (int) (screeHeight * SHEET_PEEK_HEIGHT_RATIO);
        }

        return 0;
    }

    /**
     * Switches the root background between the semi-transparent and fully transparent color
     * resources.
     */
    private void dimBkg(boolean dim) {

        if (dim) {
            mRootView.setBackgroundColor(getResources().getColor(
                    R.color.dx_common_20_percent_transparent));
        } else {
            mRootView.setBackgroundColor(getResources().getColor(
                    R.color.dx_common_transparent));
        }
    }

    /**
     * Fills the game icon and name, then picks the panel state from the manager's current queue,
     * then registers the update callback.
     */
    private void initJoinQueue(JoinQueueInfo joinQueueInfo) {

        WKGameInfo gameInfo = joinQueueInfo.gameInfo;
        QueueManager.QueueInfo queueInfo = joinQueueInfo.queueInfo;

        // If Glide setup or the load throws, the default icon is set directly, so the icon view is
        // never left empty.
        try {
            RequestManager request = Glide.with(this);
            request.applyDefaultRequestOptions(new RequestOptions().centerCrop().placeholder(R.mipmap.gb_def_app_icon)
                    .error(R.mipmap.gb_def_app_icon));
            request.load(gameInfo.logoUrl)
                    .into(mGameInfoIcon);

        } catch (Exception e) {
            mGameInfoIcon.setImageResource(R.mipmap.gb_def_app_icon);
        }

        mGameInfoName.setText(gameInfo.name);


        // Only a current queue for this same package decides the state. A queue for another game
        // falls through to the join numbers, and onHandleQueue offers a choice about it later.
        GameQueueInfo currentQueueInfo = GameQueueManager.getCurrentQueueStatus();
        if (currentQueueInfo != null &&
                currentQueueInfo.gameInfo.pkgName.equals(gameInfo.pkgName)) {

            // Already queued for this game: show the queueing state. If it has already succeeded,
            // launch the game at once, since no further update may arrive.
            if (currentQueueInfo.isActive()) {
                setQueuedStatus();

                if (currentQueueInfo.getStatus() == GameQueueInfo.Status.SUCCESS) {
                    onGameQueueSuccess();
                }
            } else {
                // not active any more, give up
                GameQueueManager.quitQueue();// give up it
                setJoinStatus(queueInfo);
            }
        } else {
            setJoinStatus(queueInfo);
        }

        // Handles updates for mLaunchPkg only. SUCCESS launches the game, MISSED or QUIT closes
        // the screen, ERROR only changes the title, and any other status is ignored.
        mQueueCallback = new GameQueueManager.Callback() {
            @Override
            public void onQueueUpdate(GameQueueInfo gameQueueInfo) {
                WKGameInfo gameInfo = gameQueueInfo.gameInfo;
                GameQueueInfo.Status status = gameQueueInfo.getStatus();

                if (gameInfo.pkgName.equals(mLaunchPkg)) {
                    if (status == GameQueueInfo.Status.SUCCESS) {
                        setQueuedStatus();
                        onGameQueueSuccess();

                    } else if (status == GameQueueInfo.Status.MISSED ||
                            status == GameQueueInfo.Status.QUIT) {
                        quit();

                    } else if (status == GameQueueInfo.Status.ERROR) {
                        if (mQueueInfoText != null) {
                            mQueueInfoText.setText(R.string.game_queue_title_queue_error);
                        }
                    }
                }
            }
        };

        GameQueueManager.addCallback(mQueueCallback);
    }

    /**
     * Shows the player count and estimated wait from the join-time queue info, with a fixed
     * minutes label as the unit.
     */
    private void setJoinStatus(QueueManager.QueueInfo queueInfo) {

        mQueueCountNumber.setText(String.valueOf(queueInfo.playCount));
        mQueueTimeWait.setText(String.valueOf(queueInfo.queueWaitTime));
        mQueueTimeUnit.setText("分钟");
    }

    /**
     * Marks the queue as entered, hides the count and wait panel, and switches the title to the
     * queueing text.
     */
    private void setQueuedStatus() {

        mHasEnterQueue = true;
        hideQueuePanel();
        mQueueInfoText.setText(R.string.game_queue_title_queueing);
    }

    private void hideQueuePanel() {
        mQueuePannel.setVisibility(View.GONE);
    }

    /**
     * Missing member info counts as non-VIP. Both branches highlight the same priority string in
     * red, but each uses its own description template.
     */
    private void updateVip() {
        VipMemberInfo memberInfo = VipMemberManager.getInstance(getActivity()).getVipMemberInfo();

        if (memberInfo == null || !memberInfo.isVipValid()) {
            // if non vip, show vip buy button
            mVipBtnContainer.setVisibility(View.VISIBLE);
            mQueueInfoDescription.setText(getSpannableText(
                    R.string.game_queue_description_non_vip,
                    R.string.game_queue_vip_priority,
                    R.color.dx_common_red));
        } else {
            // is vip, hide
            mVipBtnContainer.setVisibility(View.GONE);
            mQueueInfoDescription.setText(getSpannableText(
                    R.string.game_queue_description_vip,
                    R.string.game_queue_vip_priority,
                    R.color.dx_common_red));
        }
    }

    /**
     * Formats the first %s in the template with the highlight string and colors that span. For
     * example, with the template "Get %s now" the index is 4, and "VIP" gives the range 4–7. It
     * returns null when there is no %s or on any exception. The index stays correct only if
     * nothing before the first %s changes length when formatted.
     */
    private SpannableStringBuilder getSpannableText(int resTextId, int resRedId, int resColorId) {

        try {
            String text = getString(resTextId);
            String megTarget = "%s";
            int index = text.indexOf(megTarget);

            if (index >= 0) {
                String red = getString(resRedId);
                String newMsg = String.format(text, red);
                return TextHelper.highlight(newMsg, index, index + red.length(),
                        getResources().getColor(resColorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the horizontal game strip. Nested scrolling is turned off so the strip's scrolls are
     * not passed up to its parents as nested scrolls.
     */
    private void initGameList() {

        mGamePanel.setVisibility(View.VISIBLE);

        mGameLayoutManager = new LinearLayoutManager(this);
        mGameLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGameListAdapter = new GameListAdapter(this);
        mGameList.setLayoutManager(mGameLayoutManager);
        mGameList.setAdapter(mGameListAdapter);
        mGameList.setNestedScrollingEnabled(false);
    }

    /**
     * Builds a grid of VIDEO_COUNT_EACH_ROW columns over mRecommendVideos.
     */
    private void initVideoList() {

        mVideoPanel.setVisibility(View.VISIBLE);

        mVideoLayoutManager = new GridLayoutManager(this, VIDEO_COUNT_EACH_ROW);
        mVideoListAdapter = new VideoListAdapter(this);
        mVideoList.setLayoutManager(mVideoLayoutManager);
        mVideoList.setAdapter(mVideoListAdapter);
    }

    /**
     * Runs pending at once when the floating-window permission is held. Otherwise pending runs
     * only if the user grants the permission from the dialog.
     */
    private void ensureQueuePermisions(Runnable pending) {

        boolean hasFloatPerm = FloatingManager.checkPermission(this);

        LogHelper.d(TAG, "ensureQueuePermisions() hasFloatPerm? %b", hasFloatPerm);

        if (!hasFloatPerm) {
            showPermissionDialog(pending);
        } else {
            if (pending != null) {
                pending.run();
            }
        }
    }

    /**
     * Replaces any visible permission dialog. OK requests the permission and runs next only when
     * it is granted. Cancel only closes the dialog. Touching outside does nothing, and a cancel,
     * such as one from the back key, is reported.
     */
    private void showPermissionDialog(final Runnable next) {

        if (mPermDialog != null && mPermDialog.isShowing()) {
            mPermDialog.dismiss();
            mPermDialog = null;
        }

        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.gb_hint_dialog_title);
        dialog.setMessage(R.string.game_queue_permission_msg);
        dialog.setOkBtn(R.string.game_queue_permission_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FloatingManager.requestPermission(GameQueueActivity.this,
                                new FloatingManager.PermCallback() {
                                    @Override
                                    public void onPermFinished(boolean hasPerm) {
                                        if (hasPerm && next != null) {
                                            next.run();
                                        }
                                    }
                                });
                        MtjStatsHelper.reportEvent("gqp_pdco", mLaunchPkg);
                    }
                });

        dialog.setCancelBtn(R.string.game_queue_permission_cancel,
                null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MtjStatsHelper.reportEvent("gqp_pdcc", mLaunchPkg);
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        mPermDialog = dialog;
        MtjStatsHelper.reportEvent("gqp_pds", mLaunchPkg);
    }

    /**
     * Shown when some queue is already active. The message names the queued game. OK starts the
     * new queue and then runs the follow-up. Cancel keeps the old queue but still runs the
     * follow-up, so a tapped recommendation opens without joining.
     */
    private void showQueueSelectDialog(
            final JoinQueueInfo joinGame,
            GameQueueInfo queenGame,
            final Runnable hasQueentdGameNext) {

        if (mQueueSelectDialog != null && mQueueSelectDialog.isShowing()) {
            mQueueSelectDialog.dismiss();
            mQueueSelectDialog = null;
        }

        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.gb_hint_dialog_title);
        dialog.setMessage(String.format(getString(R.string.game_queue_select_dialog_msg),
                queenGame.gameInfo.name)); // game name

        dialog.setOkBtn(R.string.game_queue_select_dialog_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startQueue(joinGame, hasQueentdGameNext);
                    }
                });

        dialog.setCancelBtn(R.string.game_queue_select_dialog_cancel,
                new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hasQueentdGameNext != null) {
                        hasQueentdGameNext.run();
                    }
                }
        });

        dialog.show();
        mQueueSelectDialog = dialog;
        MtjStatsHelper.reportEvent("gqp_cds", mLaunchPkg);
    }

    /**
     * The follow-up runs only when the manager reports that the queue started; on failure the
     * screen stays as it was and nothing else happens.
     */
    private void startQueue(JoinQueueInfo joinQueueInfo, Runnable next) {
        if (GameQueueManager.startQueue(joinQueueInfo)) {
            setQueuedStatus();
            if (next != null) {
                next.run();
            }
        }
    }

    /**
     * Shared entry point for the queue button and both recommendation lists. For example, if the
     * user has not joined, holds the permission and has no active queue, it calls startQueue, then
     * setQueuedStatus, then next.
     */
    private void onHandleQueue(final Runnable next) {
        if (mHasEnterQueue) {
            if (next != null) {
                next.run();
            }
            return;
        }

        ensureQueuePermisions(new Runnable() {
            @Override
            public void run() {
                // Any active queue leads to the choice dialog, whatever its package.
                GameQueueInfo queuingGame = GameQueueManager.getCurrentQueueStatus();
                if (queuingGame != null && queuingGame.isActive()) {
                    showQueueSelectDialog(mJoinQueueInfo, queuingGame, next);
                } else {
                    startQueue(mJoinQueueInfo, next);
                }
            }
        });

    }

    /**
     * Closes this screen first, then posts the game launch with this activity as its context.
     */
    private void onGameQueueSuccess() {
        LogHelper.d(TAG, "onGameQueueSuccess()");

        quit();// finish self

        AppContextProvider.post(new Runnable() {
            @Override
            public void run() {
                GameQueueManager.launchQueueGame(GameQueueActivity.this,
                        "queue_join");
            }
        });
    }

    /**
     * finish only schedules the close. The posted task then finishes the play page, if the join
     * info exists and holds one. When the join info was never loaded, only this activity closes.
     */
    private void quit() {
        finish();

        // also finish the play page, if there is one
        AppContextProvider.post(new Runnable() {
            @Override
            public void run() {
                if (mJoinQueueInfo == null) {
                    return;
                }

                Activity log = mJoinQueueInfo.getPlayPage();
                if (log != null) {
                    log.finish();
                }
            }
        });
    }

    /**
     * FloatingManager is told about each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatingManager.onActivityResumed(this);
    }

    /**
     * Its item count follows mRecommendGames.size(), so it reflects whatever list the background
     * task stored.
     */
    public class GameListAdapter extends RecyclerView.Adapter {

        public Context mContext;

        public GameListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mRecommendGames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GameItemHolder) {
                GameItemHolder viewHolder = (GameItemHolder) holder;
                final Object ob = mRecommendGames.get(position);

                String name = null;
                String logoUrl = null;
                View.OnClickListener clickListener = null;

                // Entries that are not WKGameInfo leave name null, so the holder below is left
                // unbound.
                if (ob instanceof WKGameInfo) {
                    final WKGameInfo gi = (WKGameInfo) ob;
                    name = gi.name;
                    logoUrl = gi.logoUrl;
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLaunchGame(gi, "game_queue_rec");
                        }
                    };

                }

                if (name != null) {
                    RequestManager request = Glide.with(mContext);
                    request.applyDefaultRequestOptions(new RequestOptions().frame(-1L).centerCrop()
                            .placeholder(R.mipmap.gb_def_app_icon)
                            .error(R.mipmap.gb_def_app_icon));
                    request.load(logoUrl)
                            .into(viewHolder.gameCover);

                    viewHolder.gameName.setText(name);
                    viewHolder.itemView.setOnClickListener(clickListener);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_game_queue_game_item, parent, false);
            return new GameItemHolder(mContext, itemView);
        }

        /**
         * Skips a null game or an empty package and logs the latter. Otherwise it goes through the
         * queue gate first, then closes this screen and posts playGame with the source tag.
         */
        private void onLaunchGame(WKGameInfo gi, String source) {
            LogHelper.d(TAG, "onLaunchGame() gameInfo = " + gi);

            if (gi == null) {
                return;
            }

            if (TextUtils.isEmpty(gi.pkgName)) {
                LogHelper.e(TAG, "onLaunchGame() error launch " + gi);
                return;
            }

            final WKGameInfo gameInfo = gi;
            final String from = source;

            onHandleQueue(new Runnable() {
                @Override
                public void run() {
                    quit();// finish current activity

                    AppContextProvider.post(new Runnable() {
                        @Override
                        public void run() {

                            WKGameManager.getInstance(mContext)
                                    .playGame(gameInfo.pkgName, from);
                        }
                    });
                }
            });
        }

        /**
         * Caches the cover, container and name views of one game item.
         */
        public class GameItemHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public ImageView gameCover;
            public CardView gameItemContainer;
            public TextView gameName;

            public GameItemHolder(Context context, @NonNull View itemView) {
                super(itemView);

                rootView = itemView;
                gameCover = (ImageView) rootView.findViewById(R.id.game_cover);
                gameItemContainer = (CardView) rootView.findViewById(R.id.game_item_container);
                gameName = (TextView) rootView.findViewById(R.id.game_name);
            }
        }
    }


    /**
     * Binds mRecommendVideos into grid cells; a tap goes through the queue gate, then opens the
     * home video with this screen closed.
     */
    public class VideoListAdapter extends RecyclerView.Adapter {

        public Context mContext;

        public VideoListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mRecommendVideos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof VideoItemHolder) {
                VideoItemHolder viewHolder = (VideoItemHolder) holder;
                VideoItem videoItem = mRecommendVideos.get(position);
                final VideoModel videoModel = videoItem.getModel();

                // With no cover image URL, the video URL itself is given to Glide as the image
                // source.
                String coverUrl = TextUtils.isEmpty(videoModel.coverImageUrl) ?
                        videoModel.videoUrl : videoModel.coverImageUrl;

                RequestManager request = Glide.with(mContext);
                request.applyDefaultRequestOptions(new RequestOptions().frame(-1L).centerCrop()
                        .placeholder(R.mipmap.gb_def_app_icon)
                        .error(R.mipmap.gb_def_app_icon));
                request.load(coverUrl)
                        .into(viewHolder.videoCover);

                // The duration is truncated to int; zero or a negative value hides the duration
                // label.
                int duraton = (int) videoModel.videoDuration;

                if (duraton > 0) {
                    String time = CommonUtil.stringForTime(duraton);
                    viewHolder.videoDurationText.setText(time);
                    viewHolder.videoDurationText.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.videoDurationText.setVisibility(View.GONE);
                }

                viewHolder.videoTitle.setText(videoModel.title);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // As with game items, the video opens only after the queue gate has run
                        // its follow-up.
                        onHandleQueue(new Runnable() {
                            @Override
                            public void run() {
                                quit();// finish current activity

                                AppContextProvider.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        VideoManager.launchHomeVideo(
                                                mContext,
                                                videoModel.id,
                                                "game_queue");
                                    }
                                });

                            }
                        });
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_game_queue_video_item, parent, false);
            // The cover height is set once when the holder is created; recycled holders keep it,
            // so binding does not resize.
            RecyclerView.ViewHolder viewHolder = new VideoItemHolder(mContext, itemView);
            initVideoLayoutParam(((VideoItemHolder) viewHolder).videoCover);
            return viewHolder;
        }

        /**
         * Width is half the screen width minus twice the list margin, and height is 9/16 of that.
         * For example, 1080 px with a 16 px margin gives w = 508 and h = 285. A non-positive width
         * leaves the layout unchanged, and only the height is overridden.
         */
        private void initVideoLayoutParam(View target) {

            Resources resources = mContext.getResources();
            int margin = resources.getDimensionPixelOffset(R.dimen.common_list_margin);
            int w = resources.getDisplayMetrics().widthPixels / VIDEO_COUNT_EACH_ROW - 2 * margin;

            if (w <= 0) {
                return;
            }
            int h = (int) (w * (9f / 16f));
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            lp.height = h;
            target.setLayoutParams(lp);

            LogHelper.d(TAG, "initVideoLayoutParam() [ w = %d, h = %d ]",
                    w, h);
        }

        /**
         * Caches the cover, duration, container and title views of one video item.
         */
        public class VideoItemHolder extends RecyclerView.ViewHolder {

            public View rootView;
            public ImageView videoCover;
            public TextView videoDurationText;
            public CardView videoItemContainer;
            public TextView videoTitle;

            public VideoItemHolder(Context context, @NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                videoCover = (ImageView) rootView.findViewById(R.id.video_cover);
                videoDurationText = (TextView) rootView.findViewById(com.baidu.yunapp.R.id.video_duration_text);
                videoItemContainer = (CardView) rootView.findViewById(R.id.video_item_container);
                videoTitle = (TextView) rootView.findViewById(com.baidu.yunapp.R.id.video_title);
            }
        }
    }
}
