package com.baidu.yunapp.wk.module.my;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import lib.core.ui.titlebar.listener.BackStackListener;

import com.baidu.yunapp.wk.R;
import com.baidu.yunapp.wk.module.feedback.UfoManager;
import com.daldato.optimizer.base.BaseActivity;
import com.daldato.optimizer.ui.DxTitleBar;

/**
 * Contact-us screen, opened from the "contact" row of the my tab: tells the user how to reach the
 * team and opens the feedback form on the "my" channel.
 */
public class ContactActivity extends BaseActivity
        implements View.OnClickListener, BackStackListener {
    public DxTitleBar mTitleBar;
    public View mFeedbackBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        mTitleBar = (DxTitleBar) findViewById(R.id.titlebar);
        mTitleBar.setTitle(R.string.myitem_contact);
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleGravity(Gravity.CENTER);
        mTitleBar.setBackIcon(R.drawable.ic_back);

        mFeedbackBtn = findViewById(R.id.contact_feedback_btn);
        mFeedbackBtn.setOnClickListener(this);
    }

    @Override
    public void onBackStack() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (mFeedbackBtn == v) {
            UfoManager.startFeedBackGame(this, UfoManager.CHANNEL_ID_MY_FRAGMENT);
        }
    }
}
