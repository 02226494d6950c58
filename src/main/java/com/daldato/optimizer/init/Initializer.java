package com.daldato.optimizer.init;

import com.baidu.gamebox.common.utils.LogHelper;

/**
 * The framework's start, which the home asks for when it is created. It runs once per process:
 * a home created again (a new task, a review-mode relaunch) does not start it twice. The app's
 * own start (its Application: the app context, the router) has already run by then, so there is
 * nothing more for it to set up here.
 */
public final class Initializer {

    private static final String TAG = "Initializer";

    private static final Initializer INSTANCE = new Initializer();

    private boolean mStarted;

    private Initializer() {
    }

    public static Initializer getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LogHelper.d(TAG, "started");
    }
}
