/*
 * The dialog sets the base dismiss listener once, in its constructor, and keeps it. That listener
 * calls the caller's listener from mDismissListener and then DialogUtils. setOnDismissListener and
 * setDismissListenerNull only swap that field, so every dismissal still reaches DialogUtils.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.gamebox.common.utils.DialogUtils;
import com.baidu.gamebox.R;
import com.daldato.optimizer.ui.CommonDialog;

/**
 * The gamebox's dialog: the app's CommonDialog whose dismissal also tells DialogUtils, so the
 * next queued dialog shows. setDismissListenerNull drops the caller's dismiss listener (used when
 * the queue is cleared); setBackDisabled makes the back key do nothing.
 */
public class GBCommonDialog extends CommonDialog {

    private OnDismissListener mDismissListener;
    private boolean mBackDisabled;

    public GBCommonDialog(Context context) {
        super(context);
        // This goes through super because the override below only stores the caller's listener. It
        // means the queue hears of every dismissal, even with no caller listener set.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                OnDismissListener listener = mDismissListener;
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                // This runs after the caller's listener, so the caller sees the dismissal before
                // the next queued dialog shows.
                DialogUtils.onDialogDismiss(dialog);
            }
        });
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setDismissListenerNull() {
        mDismissListener = null;
    }

    public void setTitleBarVisibility(int visibility) {
        findViewById(R.id.dx_dialog_title).setVisibility(visibility);
    }

    public TextView getMessageView() {
        return findViewById(R.id.dx_dialog_message);
    }

    public void setMessage(CharSequence message) {
        getMessageView().setText(message);
    }

    public void setBackDisabled() {
        mBackDisabled = true;
        // setCancelable(false) stops back and outside-touch cancel.
        setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key before Dialog's own handling sees it.
        if (mBackDisabled && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
