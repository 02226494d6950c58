/*
 * Lists the games of one home module in a vertical RecyclerView. The module is chosen by the title
 * string passed in the intent, and the items are read synchronously from HomeModuleManager, so no
 * loading is shown. The type extra chooses which adapter renders the rows, and a banner ad slot is
 * cleared and requested when the screen is created.
 */
package com.baidu.yunapp.wk.module.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.ad.CsjConfig;
import com.baidu.yunapp.wk.module.game.fragment.item.YLayoutManager;
import com.baidu.yunapp.wk.module.game.list.WKGameTAdapter;
import com.baidu.yunapp.wk.module.game.list.WKGameYAdapter;
import com.baidu.yunapp.wk.module.game.model.ModuleItemDetail;
import com.baidu.yunapp.wk.ui.view.LayoutConfig;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;
import lib.core.ui.titlebar.listener.BackStackListener;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

import java.util.List;

/**
 * 游戏列表
 *
 */
public class GameListActivity extends BaseActivity implements BackStackListener {
    public static final String TAG = "GameListActivity";
    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_TYPE = "extra.type";
    public RecyclerView mGameList;
    public WKGameYAdapter mGameAdpter;
    public LinearLayoutManager mLayoutManager;
    public WKLoadingView mLoading;
    public DxTitleBar mTitle;
    public String mShowTitle;
    public List<ModuleItemDetail> apps;
    public int mFromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        mShowTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // When the extra is missing, the type defaults to the LAYOUT_TITLE ordinal.
        mFromType = getIntent().getIntExtra(EXTRA_TYPE, LayoutConfig.ModuleUi.LAYOUT_TITLE.ordinal());
        // The title extra also serves as the lookup key for the list, which may be null or empty.
        apps = HomeModuleManager.INSTANCE.getAppList(mShowTitle);
        // The banner slot is cleared before the new request.
        CsjConfig.INSTANCE.clear("banner_game_list", 0, 0);
        CsjConfig.INSTANCE.requestBanner(this, "banner_game_list", 0, 0);
        initView();
    }

    private void initView() {
        mTitle = (DxTitleBar) findViewById(R.id.dt_title);
        mGameList = (RecyclerView) findViewById(com.baidu.yunapp.R.id.mCommonList);
        mLoading = (WKLoadingView) findViewById(com.baidu.yunapp.R.id.mLoading);

        mTitle.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // Only the text before the first "&&&" is shown, so "Hot&&&3" displays "Hot".
        mTitle.setTitleText(mShowTitle.split("&&&")[0]);
        mTitle.setBackListener(this);
        mTitle.setBackIcon(R.drawable.ic_back);

        // The data is already in hand, so the loading view shows either nothing or the empty
        // state.
        if (apps != null && apps.size() > 0) {
            mLoading.changeState(WKLoadingView.STATE_DISABLE);
        } else {
            mLoading.changeState(WKLoadingView.STATE_EMPTY);
        }
        mLayoutManager = new YLayoutManager(this, RecyclerView.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(true);
        // Type 2 or the LAYOUT_NEW ordinal selects WKGameTAdapter. It fits the WKGameYAdapter
        // field, so it must be a subtype of it.
        if (mFromType == 2 || mFromType == LayoutConfig.ModuleUi.LAYOUT_NEW.ordinal()) {
            mGameAdpter = new WKGameTAdapter(this);
            mGameAdpter.setData(apps);
        }
        else {
            mGameAdpter = new WKGameYAdapter(this);
            mGameAdpter.setData(apps);
        }
        // The adapter receives the same type, whichever class was chosen.
        mGameAdpter.setFromType(mFromType);
        mGameList.setLayoutManager(mLayoutManager);
        // Vertical dividers between rows use the default_divider drawable.
        final DividerItemDecoration equalItemDec = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        final Drawable drawable = ContextCompat.getDrawable(this,R.drawable.default_divider);
        equalItemDec.setDrawable(drawable);
        mGameList.addItemDecoration(equalItemDec);
        mGameList.setAdapter(mGameAdpter);
    }

    @Override
    public void onBackStack() {
        finish();
    }
}
