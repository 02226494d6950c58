/*
 * A frame layout that inflates a loading panel and an error panel and switches between them by
 * state. changeState sets which panel is visible, or hides the whole view, and then records the
 * requested state. The network-error state also shows a tip text and posts mTipDismiss to hide it
 * after a delay. A retry listener can be attached to the error panel.
 */
package com.baidu.gamebooster.boosterui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudgame.boosterui.R;

public class LoadingView extends FrameLayout {


    //状态:0：隐藏 1：加载中 2: 无网络 3：加载失败
    public static final int STATE_DISABLE = 0;

    public static final int STATE_LOADING = 1;

    public static final int STATE_NETWORK_ERROR = 2;

    public static final int STATE_ERROR = 3;

    /**
     * Holds the last value passed to changeState, including a value outside the four constants.
     */
    private int mState = STATE_DISABLE;

    private LinearLayout mNetworkErrorView;

    private LinearLayout mLoadingView;

    private TextView mTips;

    public int getState() {
        return mState;
    }

    /**
     * Hides the tip; changeState posts it and removes any pending copy before posting again.
     */
    private Runnable mTipDismiss = new Runnable() {
        @Override
        public void run() {
            if(mTips!=null) {
                mTips.setVisibility(GONE);
            }
        }
    };

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The lookups below fill the fields that setRetryClickListener, getRetryView and
        // changeState all use.
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view,this,true);
        mNetworkErrorView = (LinearLayout) findViewById(R.id.fail_ll);
        mLoadingView = (LinearLayout) findViewById(R.id.loading_ll);
        mTips = (TextView) findViewById(R.id.network_error_tips);
    }

    public void setRetryClickListener(View.OnClickListener listener){
        // A null listener is ignored, so any earlier listener stays attached.
        if(listener != null){
            mNetworkErrorView.setOnClickListener(listener);
        }
    }

    public View getRetryView(){
        return mNetworkErrorView;
    }

    public void changeState(int state){
        switch (state){
            case STATE_ERROR:
                // Unlike the network-error case, the tip's visibility is left as it was.
                setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                mNetworkErrorView.setVisibility(VISIBLE);
                break;
            case STATE_NETWORK_ERROR:
                setVisibility(VISIBLE);
                mTips.setVisibility(VISIBLE);
                // Removing the pending hide first restarts the 3000 ms timer: two calls one second
                // apart hide the tip three seconds after the second call.
                removeCallbacks(mTipDismiss);
                postDelayed(mTipDismiss,3000);
                mLoadingView.setVisibility(GONE);
                mNetworkErrorView.setVisibility(VISIBLE);
                break;
            case STATE_LOADING:
                setVisibility(VISIBLE);
                mLoadingView.setVisibility(VISIBLE);
                mNetworkErrorView.setVisibility(GONE);
                break;
            case STATE_DISABLE:
            // Any unrecognised value also hides the whole view, as STATE_DISABLE does.
            default:
                setVisibility(GONE);
                break;
        }
        mState = state;
    }
}
