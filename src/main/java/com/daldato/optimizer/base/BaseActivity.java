package com.daldato.optimizer.base;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: an androidx FragmentActivity that also hands itself out through
 * getActivity(), so screen code reads the same as fragment code.
 */
public class BaseActivity extends FragmentActivity {

    public Activity getActivity() {
        return this;
    }
}
