package com.brivitor.sdk.libcommon.uiutil;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Whether a screen can still take callbacks: callbacks that arrive after teardown do nothing.
 */
public final class LifeCycleChecker {

    private LifeCycleChecker() {
    }

    public static boolean isActivitySurvival(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFragmentSurvival(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving()
                && isActivitySurvival(fragment.getActivity());
    }
}
