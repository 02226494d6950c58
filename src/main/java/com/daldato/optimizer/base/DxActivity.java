package com.daldato.optimizer.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Base of the older shell's first screens.
 */
public class DxActivity extends BaseActivity {

    /**
     * Starts the screen; false when there is none for the intent.
     */
    public boolean launchActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
