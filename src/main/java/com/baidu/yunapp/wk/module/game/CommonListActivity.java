package com.baidu.yunapp.wk.module.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.game.fragment.item.YLayoutManager;
import com.baidu.yunapp.wk.ui.view.WKLoadingView;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

import lib.core.ui.titlebar.listener.BackStackListener;

/**
 * Base of a titled list screen: a title bar, a vertical list filled by the subclass's adapter and
 * a loading view (R.id.loading_view) over it. The screen loads once when created
 * (doRefreshData), again on a tap on the error panel, and redraws the list on refresh().
 * setTitle(...) shows the title in the title bar.
 */
public abstract class CommonListActivity extends BaseActivity implements BackStackListener {
    public DxTitleBar mTitleBar;
    public RecyclerView mList;
    public WKLoadingView mLoadingView;
    public RecyclerView.Adapter<?> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);

        mTitleBar = (DxTitleBar) findViewById(R.id.dx_title);
        mTitleBar.setTitleGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        mTitleBar.setBackListener(this);
        mTitleBar.setBackIcon(R.drawable.ic_back);

        mLoadingView = (WKLoadingView) findViewById(R.id.loading_view);
        mLoadingView.changeState(WKLoadingView.STATE_LOADING);
        mLoadingView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.changeState(WKLoadingView.STATE_LOADING);
                doRefreshData();
            }
        });

        mList = (RecyclerView) findViewById(R.id.common_list);
        mList.setLayoutManager(new YLayoutManager(this));
        mAdapter = setAdapter();
        mList.setAdapter(mAdapter);

        doRefreshData();
    }

    /**
     * @return the adapter of the list, asked for once in onCreate
     */
    public abstract RecyclerView.Adapter<?> setAdapter();

    /**
     * Loads the list's data; called in onCreate and on retry. Subclasses call refresh() when the
     * data has changed.
     */
    public void doRefreshData() {
    }

    /**
     * Redraws the list from the adapter's current data.
     */
    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleBar != null) {
            mTitleBar.setTitleText(title == null ? "" : title.toString());
        }
    }

    @Override
    public void onBackStack() {
        finish();
    }
}
