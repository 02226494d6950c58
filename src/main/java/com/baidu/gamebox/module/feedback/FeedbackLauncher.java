package com.baidu.gamebox.module.feedback;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the feedback screen (the older shell's drawer item).
 */
public class FeedbackLauncher {

    public void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
