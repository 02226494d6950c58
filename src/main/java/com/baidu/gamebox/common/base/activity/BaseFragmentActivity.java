/*
 * Gives fragment screens ways to start activities that return a flag instead of throwing when no
 * activity can handle the intent.
 */
package com.baidu.gamebox.common.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the older shell's screens with fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Returns false only when no installed activity matches the intent; any other exception from
     * startActivity still propagates.
     */
    public boolean safeStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean safeStartActivityForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
