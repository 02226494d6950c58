/*
 * Builds the dialog that asks whether a game may sign in with the player's account. OK stores the
 * yes under the game's package through AuthManager and then runs the callback. Cancel finishes the
 * activity, and back is disabled, so the player must choose.
 */
package com.baidu.gamebox.module.pass;

import android.app.Activity;
import android.view.View;

import com.baidu.gamebox.R;
import com.baidu.gamebox.common.widget.GBCommonDialog;
import com.baidu.gamebox.module.cloudgame.model.GameInfo;

/**
 * Asks the player to let the game sign in with the account; a yes is kept for the game.
 */
public class AuthDialogBuilder {

    public interface PermitAuthCallback {
        void onPermitAuth();
    }

    public static GBCommonDialog buildAuthDialog(final Activity activity, final GameInfo gameInfo,
                                                 final PermitAuthCallback callback) {
        GBCommonDialog dialog = new GBCommonDialog(activity);
        dialog.setTitle(R.string.gb_auth_dialog_title);
        dialog.setMessage(activity.getString(R.string.gb_auth_dialog_msg, gameInfo.getName()));
        dialog.setBackDisabled();
        dialog.setOkBtn(R.string.gb_auth_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the callback runs, so code reached from onPermitAuth already sees
                // the game as permitted.
                AuthManager.getInstance(activity).setGameAuth(gameInfo.getPkgName(), true);
                callback.onPermitAuth();
            }
        });
        dialog.setCancelBtn(R.string.gb_quit_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return dialog;
    }
}
