package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.view.View;

/**
 * A GBCommonDialog whose OK button may leave it open (setClickAutoDismiss(false)), so that a
 * later result can change or close it.
 */
public class HoldDialog extends GBCommonDialog {

    private boolean mClickAutoDismiss = true;
    private boolean mHoldOnce;

    public HoldDialog(Context context) {
        super(context);
    }

    public void setClickAutoDismiss(boolean autoDismiss) {
        mClickAutoDismiss = autoDismiss;
    }

    @Override
    public void setOkBtn(int textId, final View.OnClickListener listener) {
        super.setOkBtn(textId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHoldOnce = !mClickAutoDismiss;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        if (mHoldOnce) {
            mHoldOnce = false;
            return;
        }
        super.dismiss();
    }
}
