package com.baidu.yunapp.wk.module.search.activity;

import android.os.Bundle;
import android.view.View;

import c.m.c.a.a.a_2;
import c.m.g.j.b_2;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.search.view.GameSearchResultPanel;
import com.daldato.optimizer.base.SingleActivity;
import com.daldato.optimizer.ui.DxTitleBar;

public class WkSearchResultActivity extends SingleActivity implements a_2 {

    public static final String TAG = "WkSearchResultActivity";

    public DxTitleBar mTitleBar;
    public GameSearchResultPanel mResultPanel;
    public View mErrorPanel;
    public String mSearchKey;


    private void initData() {
        mResultPanel.updateData(mSearchKey);
    }

    private void initView() {
        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        mTitleBar.h(mSearchKey != null ? mSearchKey : getString(R.string.search_result_activity_title));
        mTitleBar.i(17);
        mTitleBar.b(this);
        mTitleBar.d(R.drawable.ic_back);
        mResultPanel = new GameSearchResultPanel(this, findViewById(R.id.result_panel));
        mErrorPanel = findViewById(R.id.error_panel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mSearchKey = b_2.e(getIntent(), "extra.data");
        initView();
        initData();
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }
}
