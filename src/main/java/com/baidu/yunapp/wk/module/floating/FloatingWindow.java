/*
 * Wraps one view as a draggable floating window. The constructor builds top-left-anchored,
 * non-focusable, wrap-content layout params using the window type from FloatingManager, and
 * installs itself as the view's touch listener. attach, detach and refresh go through
 * FloatingManager and track whether the view is on screen. A drag moves the window so the finger
 * keeps its offset into the view. On release, or when the rotation changes, the view snaps to the
 * nearer left or right edge and is kept below the status bar. A touch that never leaves the slop
 * area becomes a click.
 */
package com.baidu.yunapp.wk.module.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import core.common.utils.app.AppContextProvider;

import com.baidu.gamebox.common.utils.LogHelper;
import com.daldato.optimizer.ui.utils.CommonUiUtils;

/**
 *
 *<p>
 * 悬浮窗操作管理
 *</p>
 */
public class FloatingWindow implements View.OnTouchListener {
    public static final String TAG = "FloatingWindow";
    public static final boolean DEBUG = false;
    public static final int DEFAULT_VIEW_CONFIG_TOUCH_SLOP = 24;

    public View mView;
    public WindowManager.LayoutParams mLayoutParams;
    public boolean mIsViewAdded;
    public DisplayMetrics mDisplayMetrics;
    public WindowManager mWm;
    public boolean mIsMoving = false;
    /**
     * The touch-down point in view coordinates, subtracted from raw screen coordinates during a
     * drag.
     */
    public float[] mTemp = {0, 0};
    public Context mContext;
    public float mSlop;
    public int mStatusBarHeight;
    public int mLastRotation = -1;

    /**
     * 带主View的构造函数
     *
     * @param view 需要显示的主要View
     */
    public FloatingWindow(View view) {
        mContext = AppContextProvider.getAppContext();
        mView = view;
        mWm = FloatingManager.getWm();
        initView();
    }

    /**
     * 触摸事件监听
     *
     * @param view the view which receive the touch event
     * @param event the event to trigger
     * @return boolean
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Always returns true, so this listener consumes every touch and the view's own
        // onTouchEvent never runs; clicks are delivered through performClick instead.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTemp[0] = event.getX();
                mTemp[1] = event.getY();
                mIsMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts once the finger leaves the view's bounds widened by the touch
                // slop, and then continues even if the finger comes back. Example: touch-down at
                // (30, 20) in the view, then raw (500, 300), moves the window to x 470, y 280
                // before the status-bar clamp.
                if (mIsMoving || !pointInView(mView, event.getX(), event.getY())) {
                    mIsMoving = true;
                    refreshWindow((int) (event.getRawX() - mTemp[0]),
                            (int) (event.getRawY() - mTemp[1]));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release after a drag snaps the window to an edge; otherwise the touch counts
                // as a tap.
                if (mIsMoving) {
                    adjustView();
                } else {
                    mView.performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 获取当前的主View
     *
     * @return the main view
     */
    public View getView() {
        return mView;
    }

    /**
     * 添加窗口，即主View显示出来.
     *
     * @param x x
     * @param y y
     * @return true表示成功， false表示失败或者已经添加过了
     */
    public boolean attach(int x, int y) {
        boolean successful = false;
        // The prepared params get the requested position. mIsViewAdded flips only when the
        // WindowManager accepts the view, so a failed attach can be retried.
        if (!mIsViewAdded) {
            WindowManager.LayoutParams lp = mLayoutParams;
            lp.x = x;
            lp.y = y;
            successful = FloatingManager.addView(mView, lp);
            if (successful) {
                mIsViewAdded = true;
                mLayoutParams = lp;
            }
        }
        return successful;
    }

    /**
     * 移除窗口，即主View不见了.
     *
     * @return true表示成功， false表示失败或者已经移除过了
     */
    public boolean detach() {
        boolean successful = false;
        if (mIsViewAdded) {
            successful = FloatingManager.removeView(mView);
            if (successful) {
                mIsViewAdded = false;
            }
        }
        return successful;
    }

    /**
     * 刷新窗口，基本用于主View内容改变之后调用.
     *
     * @return true表示成功， false表示失败或还未添加窗口
     */
    public boolean refresh() {
        boolean successful = false;
        if (mIsViewAdded) {
            successful = FloatingManager.updateView(mView, mLayoutParams);
        }
        return successful;
    }

    /**
     * 是否已经添加到WindowManager中
     *
     * @return boolean true if attached
     */
    public boolean isAttached() {
        return mIsViewAdded;
    }

    /**
     * 初始化窗口.
     */
    private void initView() {
        mLayoutParams = getLayoutParams(0, 0, Gravity.TOP | Gravity.LEFT);
        mLastRotation = getRotation();
        mSlop = getScaledTouchSlop();
        mDisplayMetrics = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mView.setOnTouchListener(this);
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int rotation = getRotation();
                // Layout changes are used as a rotation signal. The view is re-snapped to the new
                // screen width only when the display rotation differs from the last one or cannot
                // be read.
                if ((rotation == -1) || rotation != mLastRotation) {
                    LogHelper.d(TAG, "rotation changed: %d -> %d", mLastRotation, rotation);
                    mLastRotation = rotation;
                    adjustView();
                }
            }
        });
    }

    /**
     * 获取布局配置类对象.
     * @param x x
     * @param y y
     * @param gravity gravity
     * @return WindowManager.LayoutParams
     */
    private WindowManager.LayoutParams getLayoutParams(int x, int y, int gravity) {
        int type = FloatingManager.getFloatWindowType();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = gravity;
        lp.x = x;
        lp.y = y;
        lp.type = type;
        lp.format = PixelFormat.RGBA_8888;
        // The window is not focusable and not touch-modal, so key focus and touches outside the
        // window go to the window underneath. FLAG_WATCH_OUTSIDE_TOUCH still reports those outside
        // touches.
        lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LogHelper.d(TAG, "getLayoutParams() params = " + lp);
        return lp;
    }

    /**
     * 调整View的位置.
     */
    private void adjustView() {
        if (mView == null || mLayoutParams == null) {
            return;
        }
        int width = mWm.getDefaultDisplay().getWidth();
        int viewWidth = mView.getWidth();
        // Snaps by the view's centre. Example: with screen width 1080 and view width 120, x 400
        // gives centre 460 < 540, so x becomes 0; x 600 gives 660, so x becomes 960, flush with
        // the right edge.
        if (mLayoutParams.x + viewWidth / 2 < width / 2) {
            mLayoutParams.x = 0;
        } else {
            mLayoutParams.x = (width - viewWidth);
        }
        int statusBarHeight = getStatusBarHeight();
        // y is only raised to the status-bar height, never lowered, so the top-gravity window
        // stays below the status bar.
        if (mLayoutParams.y < statusBarHeight) {
            mLayoutParams.y = statusBarHeight;
        }

        boolean successful = FloatingManager.updateView(mView, mLayoutParams);
        LogHelper.d(TAG, "adjustView() X = %d, Y = %d, isSuc? %b",
                mLayoutParams.x, mLayoutParams.y, successful);
    }

    /**
     * 所在点是否在View范围内.
     *
     * @param view view
     * @param x x
     * @param y y
     * @return true 在
     */
    private boolean pointInView(View view, float x, float y) {
        // Coordinates are relative to the view, so the bounds are 0 to width and 0 to height, each
        // widened by mSlop. Example: width 100 with slop 24 accepts x from -24 up to, but not
        // including, 124.
        return x >= -mSlop && y >= -mSlop && x < (view.getRight() - view.getLeft() + mSlop)
                && y < (view.getBottom() - view.getTop() + mSlop);
    }

    /**
     * 刷新View，即更新其所在位置.
     *
     * @param x x
     * @param y y
     */
    private void refreshWindow(int x, int y) {
        // Unlike adjustView, x is left wherever the finger puts it and only y is clamped. When not
        // attached, only the params change and nothing is sent to the WindowManager.
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        int statusBarHeight = getStatusBarHeight();
        if (mLayoutParams.y < statusBarHeight) {
            mLayoutParams.y = statusBarHeight;
        }
        boolean successful = false;
        if (mIsViewAdded) {
            successful = FloatingManager.updateView(mView, mLayoutParams);
        }
        LogHelper.d(TAG, "refreshWindow() X = %d, Y = %d, isSuc? %b",
                mLayoutParams.x, mLayoutParams.y, successful);
    }

    /**
     * 获取状态栏高度.
     * @return int
     */
    private int getStatusBarHeight() {
        // Cached after the first non-zero lookup; a zero result is queried again on the next call.
        if (mStatusBarHeight == 0) {
            mStatusBarHeight = CommonUiUtils.getStatusBarHeight(mContext);
        }
        return mStatusBarHeight;
    }

    /**
     * 获取ScaledTouchSlop.
     * @return int
     */
    private int getScaledTouchSlop() {
        // Falls back to the fixed value 24 if the system configuration cannot be read.
        try {
            return ViewConfiguration.get(mContext).getScaledTouchSlop();
        } catch (Exception e) {
            return DEFAULT_VIEW_CONFIG_TOUCH_SLOP;
        }
    }

    /**
     * 获取屏幕方向.
     * @return int
     */
    private int getRotation() {
        // Returns -1 when no default display is available, which the layout listener treats as a
        // rotation change.
        int rotation = -1;
        Display display = mWm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        return rotation;
    }
}
