/*
 * Shows toasts through one shared static Toast: each method cancels whichever toast was shown
 * last, then creates and shows a new one, so a new message replaces the old one instead of waiting
 * behind it.
 */
package com.baidu.gamebooster.boosterui.ui.toast;

import android.content.Context;
import android.widget.Toast;

import com.cloudgame.boosterui.R;

public class ToastManager {
    /**
     * Last toast shown; null until the first call.
     */
    private static Toast instance = null;

    public static void showLong(Context context,String msg){
        if (instance != null){
            instance.cancel();
        }
        instance = Toast.makeText(context,msg,Toast.LENGTH_LONG);
        instance.show();
    }

    public static void showShort(Context context,String msg){
        if (instance != null){
            instance.cancel();
        }
        instance = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
        instance.show();
    }

    public static void showNetworkError(Context context){
        if (instance != null){
            instance.cancel();
        }
        instance = Toast.makeText(context, R.string.booster_game_common_network_error,Toast.LENGTH_LONG);
        instance.show();
    }
}
