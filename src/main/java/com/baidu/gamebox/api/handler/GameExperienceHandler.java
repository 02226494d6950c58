package com.baidu.gamebox.api.handler;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * The host's rules for free play time.
 */
public interface GameExperienceHandler {
    void handleExcitationGuide(Context context, TextView textView);

    /**
     * @return seconds the game may be played, or a negative value to use the game's own
     */
    long getPlayEffectTime(Activity activity, String pkg, long usedTime);

    boolean isVipMember(Activity activity);

    /**
     * @return how long to show the time-remind toast, 0 for none
     */
    int getTimeRemindToast(Activity activity, String pkg, long timeLeft);

    /**
     * @return true when the host handled the end of play time
     */
    boolean onPlayTimeOut(Activity activity, String pkg, long usedTime);
}
