/*
 * Drives the session's loading texts with runnables that repost themselves on a main-thread
 * Handler: a dots animation for the loading line and for the account panel, and a tip rotation.
 * Each start keeps its runnable so the matching destroy can remove it, and destroyStartLoading
 * also drops a tips start that is posted but has not run yet. setIsPlatformAccountRestored must
 * come before startAccountLoading to pick the right account text.
 */
package com.baidu.gamebox.module.cloudphone;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.gamebox.R;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;

/**
 * The session's loading texts: "loading" with running dots, the server's tips in turn (every
 * TIP_INTERVAL_MS), and the account panel's loading line (restoring the platform account, or
 * starting with the player's own).
 */
public class LoadingManager {
    public static final long DOT_INTERVAL_MS = 500;
    public static final long TIP_INTERVAL_MS = 3000;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Token the tips start is posted with, so removeCallbacksAndMessages can drop it before it
     * runs.
     */
    private final Object mTipsStartToken = new Object();
    private boolean mIsPlatformAccountRestored;
    private Runnable mTextTask;
    private Runnable mTipsTask;
    private Runnable mAccountTask;

    public LoadingManager(Activity activity) {
        mActivity = activity;
    }

    public void setIsPlatformAccountRestored(boolean restored) {
        mIsPlatformAccountRestored = restored;
    }

    public void startLoadingText(final TextView textView) {
        mTextTask = dots(textView, mActivity.getString(R.string.gb_loading_text));
        mHandler.post(mTextTask);
    }

    /**
     * Shows the settings' loading tips in turn (may be called off the main thread).
     */
    public void startLoadingTips(final TextView textView, final AppSettingInfo settingInfo) {
        // With no settings or no tips nothing is scheduled, and a rotation already running keeps
        // going.
        if (settingInfo == null || settingInfo.getPlayLoadingTip().length == 0) {
            return;
        }
        final String[] tips = settingInfo.getPlayLoadingTip();
        // Posting at the current uptime moves the start onto the main thread even when called from
        // another thread.
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Stops the rotation of an earlier call, so only one runs at a time.
                if (mTipsTask != null) {
                    mHandler.removeCallbacks(mTipsTask);
                }
                mTipsTask = new Runnable() {
                    private int mIndex;

                    @Override
                    public void run() {
                        // With three tips the runs show tips[0], tips[1], tips[2], then tips[0]
                        // again.
                        textView.setText(tips[mIndex++ % tips.length]);
                        mHandler.postDelayed(this, TIP_INTERVAL_MS);
                    }
                };
                mTipsTask.run();
            }
        }, mTipsStartToken, SystemClock.uptimeMillis());
    }

    public void destroyStartLoading() {
        remove(mTextTask);
        remove(mTipsTask);
        mHandler.removeCallbacksAndMessages(mTipsStartToken);
        mTextTask = null;
        mTipsTask = null;
    }

    public void startAccountLoading(FrameLayout panel) {
        // The panel's views are replaced by one new TextView that the dots animate.
        TextView text = new TextView(mActivity);
        panel.removeAllViews();
        panel.addView(text);
        mAccountTask = dots(text, mActivity.getString(mIsPlatformAccountRestored
                ? R.string.gb_account_loading_platform : R.string.gb_account_loading_user));
        mHandler.post(mAccountTask);
    }

    public void destroyAccountLoading() {
        remove(mAccountTask);
        mAccountTask = null;
    }

    private void remove(Runnable task) {
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }

    private Runnable dots(final TextView textView, final String text) {
        return new Runnable() {
            private int mDots;

            @Override
            public void run() {
                StringBuilder sb = new StringBuilder(text);
                for (int i = 0; i < mDots; i++) {
                    sb.append('.');
                }
                // The text uses the count from before the increment: runs show 0, 1, 2 and 3 dots,
                // and the fifth run shows none again.
                mDots = (mDots + 1) % 4;
                textView.setText(sb);
                mHandler.postDelayed(this, DOT_INTERVAL_MS);
            }
        };
    }
}
