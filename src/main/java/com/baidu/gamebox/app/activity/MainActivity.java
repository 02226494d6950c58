/*
 * Sends each launch to the guide when the stored guide version is below 202 and to the splash
 * screen otherwise, then finishes so it leaves nothing on the back stack.
 */
package com.baidu.gamebox.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.gamebox.common.base.GameboxPrefs;
import com.daldato.optimizer.base.BaseActivity;
import com.baidu.yunapp.R;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent;

        // Example: a stored version of 202 gives a gap of 0, so the splash screen opens.
        int gap = 202 - GameboxPrefs.getGuideVersion(this);
        if (gap > 0) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
