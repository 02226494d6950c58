/*
 * Shows game search results for a single key received in the launching intent's "extra.data"
 * extra, the same key used when a hot tag is clicked on the search screen. The title bar shows
 * that key, or a default title when there is none, and its back action calls onBackPressed.
 */
package com.baidu.yunapp.wk.module.search.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import lib.core.ui.titlebar.listener.BackStackListener;
import com.daldato.optimizer.utils.IntentUtils;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.search.view.GameSearchResultPanel;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

public class WkSearchResultActivity extends BaseActivity implements BackStackListener {

    public static final String TAG = "WkSearchResultActivity";

    public DxTitleBar mTitleBar;
    public GameSearchResultPanel mResultPanel;
    public View mErrorPanel;
    public String mSearchKey;


    /**
     * Relies on initView having created mResultPanel first.
     */
    private void initData() {
        mResultPanel.updateData(mSearchKey);
    }

    private void initView() {
        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        // A missing extra leaves mSearchKey null, so the default title is used.
        mTitleBar.setTitle(mSearchKey != null ? mSearchKey : getString(R.string.search_result_activity_title));
        mTitleBar.setTitleGravity(Gravity.CENTER);
        mTitleBar.setBackListener(this);
        mTitleBar.setBackIcon(R.drawable.ic_back);
        mResultPanel = new GameSearchResultPanel(this, findViewById(R.id.result_panel));
        mErrorPanel = findViewById(R.id.error_panel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The key is read before initView because the title depends on it.
        mSearchKey = IntentUtils.getString(getIntent(), "extra.data");
        initView();
        initData();
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }
}
