package com.baidu.gamebox.api.handler;

import android.app.Activity;

/**
 * The host's hooks into a cloud game session.
 */
public interface GamePlayHandler {
    /**
     * @return true when the session asks for the phone-state permission for this game
     */
    boolean isPhonePermEnabled(Activity activity, String pkg);

    void onGameEnter(Activity activity, String pkg);

    void onGamePlayed(String pkg);

    /**
     * @return true when the host handled the user's quit (the SDK then shows no quit dialog)
     */
    boolean onGameUserQuit(Activity activity, String pkg, boolean playSuccessed);

    void onGameDestory(String pkg, boolean playSuccessed, long playTime);
}
