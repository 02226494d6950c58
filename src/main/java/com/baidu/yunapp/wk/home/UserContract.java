package com.baidu.yunapp.wk.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.yunapp.wk.R;

/**
 * The user agreement shown at the first start. Once accepted it is not asked again; declining
 * reports false and leaves the agreement to be asked at the next start.
 */
public final class UserContract {

    private static final String PREFS_NAME = "user_contract";

    private static final String KEY_ACCEPTED = "accepted";

    private UserContract() {
    }

    public interface Callback {
        void onContractFinished(boolean isChecked);
    }

    public static void init(final Activity activity, final Callback callback) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ACCEPTED, false)) {
            callback.onContractFinished(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.user_contract_title)
                .setMessage(R.string.user_contract_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.user_contract_agree, (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
                    callback.onContractFinished(true);
                })
                .setNegativeButton(R.string.user_contract_disagree,
                        (dialog, which) -> callback.onContractFinished(false))
                .show();
    }
}
