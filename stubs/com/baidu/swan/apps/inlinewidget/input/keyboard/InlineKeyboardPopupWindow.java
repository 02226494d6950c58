// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the custom
// keyboard of an input (0 text, 1 id card, 2 digits). Its keys are the runtime's; here it is an
// empty popup at the bottom of the activity.
package com.baidu.swan.apps.inlinewidget.input.keyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class InlineKeyboardPopupWindow {

    private final Activity mActivity;
    private final int mKeyboardType;
    private final IKeyboardListener mListener;
    private PopupWindow mWindow;

    public InlineKeyboardPopupWindow(Activity activity, int keyboardType, IKeyboardListener listener) {
        mActivity = activity;
        mKeyboardType = keyboardType;
        mListener = listener;
    }

    public int getKeyboardType() {
        return mKeyboardType;
    }

    public void show() {
        mWindow = new PopupWindow(new FrameLayout(mActivity), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        if (mListener != null) {
            mListener.onKeyboardShow();
        }
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
            mWindow = null;
            if (mListener != null) {
                mListener.onKeyboardHide();
            }
        }
    }

    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    public interface IKeyboardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
