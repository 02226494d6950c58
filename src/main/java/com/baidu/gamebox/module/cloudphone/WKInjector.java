package com.baidu.gamebox.module.cloudphone;

import android.app.Activity;

import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.module.cloudphone.model.DeviceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the host's views in a session (the start ad and the queue overlay) to the session: they
 * hear its life cycle and back key through a Callback, and go on with it through the injector
 * (start the cloud phone, play on the device the queue found, quit).
 */
public class WKInjector {
    public static final String TAG = "WKInjector";

    /**
     * A host view in the session.
     */
    public interface Callback {
        void onResume();

        void onStart();

        void onStop();

        void onDestory();

        /**
         * @return true when the view took the back key (the session does not quit)
         */
        boolean onBackPressed();
    }

    private final Activity mActivity;
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private TimeTracer mPlayTimeTracer;
    private String mPlayingPkg;

    public WKInjector(Activity activity) {
        mActivity = activity;
    }


    public void addCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void onStart() {
        for (Callback callback : mCallbacks) {
            callback.onStart();
        }
    }

    public void onStop() {
        for (Callback callback : mCallbacks) {
            callback.onStop();
        }
    }

    public void onResume() {
        for (Callback callback : mCallbacks) {
            callback.onResume();
        }
    }

    public void onDestory() {
        for (Callback callback : mCallbacks) {
            callback.onDestory();
        }
        mCallbacks.clear();
    }

    /**
     * @return true when a host view took the user's quit
     */
    public boolean onUserQuit() {
        for (Callback callback : mCallbacks) {
            if (callback.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Play has started: the session's play time is counted by the tracer.
     */
    public void onGameStart(TimeTracer playTimeTracer, String pkg) {
        mPlayTimeTracer = playTimeTracer;
        mPlayingPkg = pkg;
        LogHelper.d(TAG, "onGameStart() pkg = %s", pkg);
    }

    public void onTimeout() {
        LogHelper.d(TAG, "onTimeout() pkg = %s, played %d ms", mPlayingPkg,
                mPlayTimeTracer != null ? mPlayTimeTracer.getTotalTime() : 0);
    }

    /**
     * Ends the session.
     */
    public void quit() {
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    /**
     * Goes on from the start ad to play.
     */
    public void startCloudPhone() {
        if (mActivity instanceof CloudPhoneRunningActivity) {
            ((CloudPhoneRunningActivity) mActivity).startCloudPhone();
        }
    }

    /**
     * Plays on the device that the queue found.
     */
    public void startQueueGame(DeviceInfo deviceInfo) {
        if (mActivity instanceof CloudPhoneRunningActivity && deviceInfo != null) {
            ((CloudPhoneRunningActivity) mActivity).handleDeviceAcquireSuccess(deviceInfo);
        }
    }
}
