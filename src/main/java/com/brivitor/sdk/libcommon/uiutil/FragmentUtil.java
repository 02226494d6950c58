package com.brivitor.sdk.libcommon.uiutil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Puts the fragment in the activity's container, in place of what the container holds.
     */
    public static void setupActivityFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
