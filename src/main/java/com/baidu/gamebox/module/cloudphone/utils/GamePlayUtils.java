package com.baidu.gamebox.module.cloudphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.utils.LogHelper;
import com.baidu.gamebox.common.utils.ToastUtils;
import com.baidu.gamebox.module.cloudgame.GameManager;
import com.baidu.gamebox.module.cloudgame.GameRepoter;
import com.baidu.gamebox.module.cloudgame.model.AppSettingInfo;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;

/**
 * Rules of starting a session: no network ends it, a game installed on the phone starts there
 * instead, and a device of a game whose play just broke may be taken again.
 */
public class GamePlayUtils {
    public static final String TAG = "GamePlayUtils";

    public static void onNoNetwork(Activity activity, String pkg, boolean isRetry) {
        LogHelper.d(TAG, "onNoNetwork() pkg = %s, retry? %b", pkg, isRetry);
        ToastUtils.toast(activity, R.string.gb_no_network_tip, Toast.LENGTH_LONG);
        GameRepoter.reportWithPackage(activity, isRetry ? "gnnr" : "gnn", pkg);
        activity.finish();
    }

    /**
     * Starts the game on the phone when it is installed there, and ends the session.
     *
     * @return true when the game was started locally
     */
    public static boolean tryLaunchLocalGame(Activity activity, AppSettingInfo settingInfo, GameInfo gameInfo) {
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getPkgName())) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(gameInfo.getPkgName());
        if (intent == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "tryLaunchLocalGame() failed", e);
            return false;
        }
        GameRepoter.reportWithPackage(activity, "glls", gameInfo.getPkgName());
        activity.finish();
        return true;
    }

    /**
     * @return true when the last game whose play broke is this one and still has its device
     */
    public static boolean canReuseDevice(Context context, String pkg) {
        GameInfo last = GameManager.getInstance(context).getLastPlayingErrorGame();
        return last != null && TextUtils.equals(last.getPkgName(), pkg) && last.getDeviceInfo() != null;
    }
}
