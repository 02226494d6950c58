/*
 * Covers content with either a loading panel or a failure panel, chosen by an integer state.
 * STATE_DISABLE and any unrecognised value hide the whole view. Every other state makes it visible
 * and shows one of the two panels, with its own error text. A network error also shows a tip that
 * a posted Runnable hides three seconds later.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.yunapp.wk.R;

public class WKLoadingView extends FrameLayout {

    public LinearLayout mNetworkErrorView;
    public LinearLayout mLoadingView;
    public TextView mError;
    public TextView mTips;

    /**
     * The constructors do not call changeState, so the view starts with its default visibility
     * until the first state change.
     */
    public int mState = STATE_DISABLE;

    public final static int STATE_DISABLE = 0;
    public final static int STATE_LOADING = 1;
    public final static int STATE_NETWORK_ERROR = 2;
    public final static int STATE_ERROR = 3;
    public final static int STATE_EMPTY = 4;

    public WKLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public WKLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WKLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * As changeState.
     */
    public void setState(int state) {
        changeState(state);
    }

    public void changeState(int state) {
        switch (state){
            case STATE_NETWORK_ERROR:
                mTips.setVisibility(View.VISIBLE);
                // Removing the pending callback first means each repeated network error restarts
                // the full 3000 ms countdown. Otherwise an older callback could hide the tip
                // early.
                removeCallbacks(mTipDismiss);
                postDelayed(mTipDismiss, 3 * 1000);
                // error resets the message to gb_loading_failed, so any specific text has to be
                // set after this call.
                error(GONE,VISIBLE);
                mError.setText(R.string.network_error);
                break;
            case STATE_LOADING:
                error(VISIBLE,GONE);
                break;
            // STATE_ERROR keeps the generic failure text set by error.
            case STATE_ERROR:
                error(GONE, VISIBLE);
                break;
            case STATE_EMPTY:
                error(GONE,VISIBLE);
                mError.setText(R.string.loading_error_empty);
                break;
            // mTips is left alone here and disappears only when mTipDismiss runs.
            default:
                setVisibility(View.GONE);
                break;
        }
        // The value is stored even when it matches no constant, so getState returns exactly what
        // was passed in.
        mState = state;
    }

    /**
     * The arguments are View visibility constants, one for each panel.
     */
    private void error(int loadingViewVisibility, int networkErrorViewVisibility) {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(loadingViewVisibility);
        mNetworkErrorView.setVisibility(networkErrorViewVisibility);
        mError.setText(R.string.gb_loading_failed);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this, true);
        mNetworkErrorView = (LinearLayout) findViewById(R.id.fail_ll);
        mError = (TextView) findViewById(R.id.tv_error);
        mLoadingView = (LinearLayout) findViewById(R.id.loading_ll);
        mTips = (TextView) findViewById(R.id.network_error_tips);
    }

    /**
     * A null listener is ignored, so any earlier retry listener stays in place.
     */
    public void setRetryClickListener(View.OnClickListener ol) {
        if (ol != null) {
            mNetworkErrorView.setOnClickListener(ol);
        }
    }

    public View getRetryView() {
        return mNetworkErrorView;
    }

    /**
     * Field initialisers run before the constructor body, so this exists before changeState can
     * post it. mTips is checked for null in case the layout lacks the tip view.
     */
    public Runnable mTipDismiss = new Runnable() {
        @Override
        public void run() {
            if (mTips != null) {
                mTips.setVisibility(View.GONE);
            }
        }
    };

    public int getState() {
        return mState;
    }
}
