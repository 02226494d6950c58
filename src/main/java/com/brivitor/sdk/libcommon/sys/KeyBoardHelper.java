package com.brivitor.sdk.libcommon.sys;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over the activity: the part of the window that its
 * content can still show shrinks or grows by the keyboard's height.
 */
public class KeyBoardHelper {

    public interface OnKeyBoardStatusChangeListener {
        void onKeyBoardPop(int keyboardHeight);

        void onKeyBoardClose(int oldKeyboardHeight);
    }

    private final Activity mActivity;
    private OnKeyBoardStatusChangeListener mListener;
    private int mKeyboardHeight;
    private View mContent;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::onLayout;

    public KeyBoardHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mContent = mActivity.findViewById(android.R.id.content);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void onDestory() {
        if (mContent != null) {
            mContent.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        mListener = listener;
    }

    private void onLayout() {
        Rect visible = new Rect();
        mContent.getWindowVisibleDisplayFrame(visible);
        int hidden = mContent.getRootView().getHeight() - visible.bottom;
        // Less than a fifth of the screen hidden is a bar, not a keyboard.
        int height = hidden > mContent.getRootView().getHeight() / 5 ? hidden : 0;
        if (height == mKeyboardHeight || mListener == null) {
            mKeyboardHeight = height;
            return;
        }
        int old = mKeyboardHeight;
        mKeyboardHeight = height;
        if (height > 0) {
            mListener.onKeyBoardPop(height);
        } else {
            mListener.onKeyBoardClose(old);
        }
    }
}
