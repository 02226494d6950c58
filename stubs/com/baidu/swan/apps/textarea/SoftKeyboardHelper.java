// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): watches a
// window's layout and tells its listener when the system keyboard takes or gives back space at the
// bottom.
package com.baidu.swan.apps.textarea;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class SoftKeyboardHelper {

    private static final SoftKeyboardHelper sInstance = new SoftKeyboardHelper();

    private SoftKeyboardHelper() {
    }

    public static SoftKeyboardHelper getInstance() {
        return sInstance;
    }

    public void setOnSoftGlobalLayoutChangeListener(final View decorView, final String tag,
                                                    final OnSoftGlobalLayoutChangeListener listener) {
        decorView.post(() -> decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int mKeyboardHeight;

                    @Override
                    public void onGlobalLayout() {
                        Rect visible = new Rect();
                        decorView.getWindowVisibleDisplayFrame(visible);
                        int covered = decorView.getRootView().getHeight() - visible.bottom;
                        listener.onGlobalLayout(tag);
                        if (covered != mKeyboardHeight) {
                            mKeyboardHeight = covered;
                            if (covered > 0) {
                                listener.keyBoardShow(tag, covered);
                            } else {
                                listener.keyBoardHide(tag, covered);
                            }
                        }
                    }
                }));
    }
}
