package com.daldato.optimizer.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens: an androidx FragmentActivity that also hands itself out through
 * getActivity(), so screen code reads the same as fragment code.
 */
public class BaseActivity extends FragmentActivity {

    public Activity getActivity() {
        return this;
    }

    /**
     * Starts the screen; false when there is none for the intent.
     */
    public boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
