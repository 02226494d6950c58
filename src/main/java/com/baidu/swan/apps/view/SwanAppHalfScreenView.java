/*
 * Hosts an embedded mini-app page as a bottom sheet whose vertical position is its FrameLayout top
 * margin, so the user can drag it between a half-screen resting place, full screen (margin 0) and
 * closed. onInterceptTouchEvent decides whether a vertical drag belongs to the sheet or to the
 * page content. Once the sheet claims a drag, onTouchEvent feeds each step to move(), which clamps
 * the margin and restyles the mask, menu, handle line, action bar and corners; on release
 * animToPosition snaps to a target or finishes the activity. mStatus is shared state that shapes
 * interception, clamping and snapping, and syncStatus reports each change to the host, the frame
 * container and JS. initView must run once the view has FrameLayout params and the activity's
 * layout holds the sibling views it looks up.
 */
package com.baidu.swan.apps.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.swan.api.callbacks.SwanLifecycleCallback;
import com.baidu.swan.api.models.SwanAppLifecycleEvent;
import com.baidu.swan.apps.R;
import com.baidu.swan.apps.SwanAppLibConfig;
import com.baidu.swan.apps.core.fragment.SwanAppBaseFragment;
import com.baidu.swan.apps.core.turbo.SwanAppCoreRuntime;
import com.baidu.swan.apps.display.SwanDisplayChangeEvent;
import com.baidu.swan.apps.embed.model.SwanAppRuntimeConfig;
import com.baidu.swan.apps.embed.page.ISwanPageManager;
import com.baidu.swan.apps.framework.ISwanFrameContainer;
import com.baidu.swan.apps.framework.SwanFrameConfig;
import com.baidu.swan.apps.framework.apps.INightModeChanged;
import com.baidu.swan.apps.ioc.SwanAppRuntime;
import com.baidu.swan.apps.lifecycle.SwanAppController;
import com.baidu.swan.apps.process.messaging.SwanAppMessenger;
import com.baidu.swan.apps.process.messaging.SwanMsgCooker;
import com.baidu.swan.apps.runtime.Swan;
import com.baidu.swan.apps.skin.SwanAppSkinDecorator;
import com.baidu.swan.apps.system.vibrate.utils.SwanAppVibrateManager;
import com.baidu.swan.apps.util.SwanAppUIUtils;
import com.baidu.swan.apps.util.SwanAppUtils;
import com.baidu.swan.apps.view.Immersion.SwanAppImmersionHelper;
import com.baidu.swan.menu.MenuCubicBezierInterpolator;
import com.baidu.swan.utils.SwanAppFoldScreenAdaptUtils;

/**
 * 小程序半屏View，用于半屏模式运行的小程序容器，
 * 提供滑动、释放回位等功能
 */
public class SwanAppHalfScreenView extends SwanAppEmbedWrapperView implements INightModeChanged {

    public static final boolean DEBUG = SwanAppLibConfig.DEBUG;

    public static final String TAG = "SwanAppHalfScreenView";

    /**
     * Values come from SwanAppRuntimeConfig.runtimeMode. Any other string matches no mode check,
     * so calculateDestPosition then always returns TOP_HALF_MARGIN and normalizeMargin only clamps
     * to [0, SCREEN_HEIGHT].
     */
    public static final String MODE_FIX_HALF = "1";
    public static final String MODE_HALF_TO_FULL = "2";

    /**
     * Several methods below compare mStatus with the literals "half" and "full", which equal
     * STATUS_HALF_SCREEN and STATUS_FULL_SCREEN.
     */
    public static final String STATUS_HALF_SCREEN = "half";
    public static final String STATUS_FULL_SCREEN = "full";
    public static final String STATUS_CLOSE = "close";
    public static final String STATUS_OPEN = "open";

    public static final String ALPHA = "alpha";

    /**
     * These static finals are computed once when the class loads, so later screen-size changes do
     * not reach them.
     */
    public static final int STATUS_BAR_HEIGHT = SwanAppUIUtils.getStatusBarHeight();
    public static final int ACTION_BAR_TOP_MARGIN = SwanAppUIUtils.dp2px(7);
    public static final int TOP_FULL_MARGIN = 0;
    public static final int SCREEN_WIDTH = SwanAppUIUtils.getDisplayWidth(AppRuntime.getAppContext());
    public static final int SCREEN_HEIGHT = SwanAppController.getInstance().getCurScreenSize().second;
    public static final int MATE_X_SCREEN_WIDTH = SwanAppFoldScreenAdaptUtils.getFitWidth(SCREEN_WIDTH, SCREEN_HEIGHT);
    /**
     * Example: with a width of 1080 and a status bar of 72, this is 72 + (int)(1080 × 0.5625) = 72
     * + 607 = 679.
     */
    public static final int TOP_HALF_MARGIN = STATUS_BAR_HEIGHT +
            (int) ((SwanAppFoldScreenAdaptUtils.isMateX() ? MATE_X_SCREEN_WIDTH : SCREEN_WIDTH) * 0.5625f);
    /**
     * Example: with a screen height of 2340 and TOP_HALF_MARGIN 679, the container is 1661 pixels
     * tall.
     */
    public static final int CONTAINER_HEIGHT  = SCREEN_HEIGHT - TOP_HALF_MARGIN;
    public static final float RADIUS = SwanAppUIUtils.dp2pxf(18);
    /**
     * Compared against computeCurrentVelocity(1000), so the unit is pixels per second.
     */
    public static final float VELOCITY_SLOP = SwanAppUIUtils.dp2px(3500);

    public static final float RATIO = 0.5625f;
    public static final float ALPHA_NORMAL = 0.5F;
    public static final float ALPHA_HALF_SCREEN = 0.5F;

    public static final int ANIM_ENTER_DURATION = 320;
    public static final int ANIM_EXIT_DURATION = 240;
    public static final int ANIM_RESET_DURATION = 160;

    /**
     * Raw pixels, not dp, compared directly against raw-coordinate deltas.
     */
    public static final int TOUCH_SLOP = 8;

    /**
     * Reference point for the interception decision, in raw screen coordinates. It moves forward
     * each time a move passes TOUCH_SLOP, so direction is judged per step.
     */
    public float mLastMotionX;
    public float mLastMotionY;

    /**
     * True once the sheet has claimed the current gesture; cleared on every ACTION_DOWN.
     */
    public boolean mHandledTouchEvent;
    public Activity mActivity;
    // 稍微高于半屏
    public int mHalfHeight = CONTAINER_HEIGHT + SwanAppUIUtils.dp2px(30);

    public View mMaskView;
    /**
     * -1 means no reference point yet. After interception, onTouchEvent can receive a MOVE with no
     * DOWN first, so that first MOVE only records the position.
     */
    public float mLastY = -1;
    public String mMode = MODE_FIX_HALF;
    public String mStatus = STATUS_OPEN;
    /**
     * Exists only between attach and detach, so every user null-checks it.
     */
    public VelocityTracker mVelocityTracker;
    public boolean mRoundRectOutline;
    public SwanAppSkinDecorator mSkinDecorator = null;
    public ShadowRoundRectView mLineView;
    /**
     * The action bar's own alpha, read when the bar is first fetched during a drag. It is the
     * full-opacity value for the right menu and is restored on the next ACTION_DOWN.
     */
    public float mTopActionAlpha = 1.0f;
    public SwanAppActionBar mTopActionBar;
    /**
     * Snapshot taken when a drag is claimed. sendJsEvent pairs it with a fresh snapshot so JS
     * receives both the before and after state.
     */
    public SwanDisplayChangeEvent mDisplayChangeEvent;
    /**
     * ACTION_BAR_TOP_MARGIN in half-to-full mode, otherwise 0. It is the floor for the action bar
     * margin and the value restored in half status.
     */
    public int mHalfScreenActionBarTopMargin;

    /**
     * 半屏View构造函数
     * @param context 上下文Context
     */
    public SwanAppHalfScreenView(Context context) {
        this(context, null);
    }

    /**
     * 小程序半屏View构造函数
     * @param context 上下文Context
     * @param attrs  attrs
     */
    public SwanAppHalfScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 小程序半屏View构造函数
     * @param context 上下文Context
     * @param attrs  attrs
     * @param defStyle defStyle
     */
    public SwanAppHalfScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mRoundRectOutline starts false, so this call always installs the rounded provider;
        // clipToOutline then clips children to those corners.
        setRoundRectOutline(true);
        setClipToOutline(true);
    }

    /**
     * 初始化View入口
     * @param activity activity
     */
    public void initView(@NonNull Activity activity) {
        // mActivity must be set first, because each init helper finds its view through it.
        mActivity = activity;
        setDefaultLayoutParams();
        initMaskView();
        initLineView();
        initEmbedView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh tracker is obtained on every attach, since detach recycles and clears the
        // previous one.
        mVelocityTracker = VelocityTracker.obtain();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //多点触控不做处理
        if (ev.getPointerCount() > 1) {
            return false;
        }
        // 已经开始拦截的手势，后续事件继续拦截
        if (ev.getAction() != MotionEvent.ACTION_DOWN && mHandledTouchEvent) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the deltas steady while the view itself shifts under
                // the finger as its margin changes.
                mLastMotionY = ev.getRawY();
                mLastMotionX = ev.getRawX();
                //这里需要对上次的状态给个初始值
                mHandledTouchEvent = false;
                // A previous drag may have left a cached bar with a faded menu. Its alpha is
                // restored and the cache dropped, so the next drag refetches the current top
                // page's bar.
                if (mTopActionBar != null) {
                    mTopActionBar.setRightMenuAlpha(mTopActionAlpha);
                    mTopActionBar = null;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float yDiff = (ev.getRawY() - mLastMotionY);
                float absDiff = Math.abs(yDiff);
                float xDiff = Math.abs(ev.getRawX() - mLastMotionX);
                // Horizontal-dominant moves go to the children. mHandledTouchEvent is already
                // false here, because a claimed gesture returned true above.
                if (xDiff >= absDiff) {
                    return false;
                }
                // The decision waits until vertical travel exceeds TOUCH_SLOP. Example: a yDiff of
                // -12 counts as upward, so canIntercept(ev, true) decides.
                if (absDiff > TOUCH_SLOP) {
                    mLastMotionY = ev.getRawY();
                    mLastMotionX = ev.getRawX();
                    //true:向上, false:向下
                    mHandledTouchEvent = canIntercept(ev, yDiff < 0 ? true : false);
                    if (mHandledTouchEvent) {
                        //需要发给js的转屏事件做记录
                        mDisplayChangeEvent = SwanDisplayChangeEvent.buildDisplayChangeEvent();
                    }

                    if (DEBUG) {
                        Log.d(TAG, "onInterceptTouchEvent mHandledTouchEvent:" + mHandledTouchEvent);
                    }
                }
                break;
        }
        // Returning true makes the ViewGroup send the rest of the gesture to onTouchEvent and
        // cancel it for the child.
        return mHandledTouchEvent;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is recorded, so animToPosition can read the release velocity.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the sentinel makes the next gesture start from its own first position.
                mLastY = -1;
                animToPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = y;
                    break;
                }
                float diff = y - mLastY;
                // Moves are applied only in steps larger than TOUCH_SLOP, and smaller ones build
                // up because mLastY is not advanced. Example: with mLastY 500, y 505 is ignored; y
                // 510 gives move(10) and mLastY becomes 510.
                if (Math.abs(diff) > TOUCH_SLOP) {
                    mLastY = y;
                    move(diff);
                }
                break;
            default:
                break;
        }
        // Always consumes, so the view keeps the gesture even when DOWN lands on it directly.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Does nothing if the status is already close. syncStatus only notifies the host for
        // close; no JS event is sent.
        syncStatus(STATUS_CLOSE, true);
        mActivity = null;
    }

    /**
     * 半屏进入动画
     */
    public void playEnterAnim() {
        // Slides up from one own-height below. A TranslateAnimation only moves the drawing; the
        // layout margin stays TOP_HALF_MARGIN throughout.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);

        trans.setInterpolator(getBezierInterpolator());
        trans.setDuration(ANIM_ENTER_DURATION);
        trans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mStatus starts as STATUS_OPEN, so the first enter always runs the half-screen
                // notifications. false suppresses the JS display-change event.
                syncStatus(STATUS_HALF_SCREEN, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(trans);
        if (mMaskView != null) {
            // The mask fades in from 0 to 0.5 in step with the slide.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mMaskView, ALPHA, 0, ALPHA_HALF_SCREEN);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_ENTER_DURATION);
            animator.start();
        }
    }

    /**
     * 关闭时平移动画
     * @param activity 容器Activity
     */
    public void animAndFinish(Activity activity) {
        // A null activity skips the animation as well as the finish.
        if (activity == null) {
            return;
        }
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        // fillAfter keeps the view drawn off-screen until finish runs, so it does not jump back
        // into place for a frame.
        trans.setFillAfter(true);
        trans.setInterpolator(getBezierInterpolator());
        trans.setDuration(ANIM_EXIT_DURATION);
        startAnimation(trans);
        if (mMaskView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mMaskView, ALPHA, mMaskView.getAlpha(), 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_EXIT_DURATION);
            animator.start();
        }
        // Finish is timed to the exit duration instead of an animation-end callback. The mask tap,
        // the swipe-close paths and the lifecycle callbacks all arrive here.
        SwanAppUtils.postOnUi(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, ANIM_EXIT_DURATION);
    }

    /**
     * sync js event
     */
    public void sendJsEvent() {
        // Pairs the snapshot taken when the drag was claimed with the current state.
        SwanDisplayChangeEvent curEvent = SwanDisplayChangeEvent.buildDisplayChangeEvent();
        SwanAppCoreRuntime.getInstance()
                .sendJSMessage(SwanDisplayChangeEvent.createDisplayChangeMessage(mDisplayChangeEvent, curEvent));
    }

    /**
     * 设置半屏参数
     * @param config config
     */
    public void setRuntimeConfig(SwanAppRuntimeConfig config) {
        if (config == null) {
            return;
        }
        mAppRuntimeConfig = config;
        mMode = config.runtimeMode;
        // Only half-to-full mode keeps a small gap above the action bar in half status.
        mHalfScreenActionBarTopMargin = MODE_HALF_TO_FULL.equals(mMode) ? ACTION_BAR_TOP_MARGIN : 0;
        // Null until initView has found the embed view; the mode and margin are passed to it as a
        // new frame config.
        if (mSwanAppEmbedView != null) {
            SwanFrameConfig swanFrameConfig = new SwanFrameConfig();
            swanFrameConfig.actionBarTopMargin = mHalfScreenActionBarTopMargin;
            swanFrameConfig.runtimeMode = mMode;
            mSwanAppEmbedView.setFrameConfig(swanFrameConfig);
        }
        if (mMaskView != null) {
            // Without a UI mask the color is transparent, so the alpha changes below have no
            // visible effect.
            if (config.hasUIMask) {
                mMaskView.setBackgroundColor(config.uiMaskColor);
            } else {
                mMaskView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (mLineView != null) {
            // The handle line exists only in half-to-full mode, where setLineViewAlpha fades it
            // near the top.
            if (MODE_HALF_TO_FULL.equals(mMode)) {
                mLineView.setVisibility(VISIBLE);
            } else {
                mLineView.setVisibility(GONE);
            }
        }
    }

    /**
     * handle night mode at the swan level
     *
     * @param isNightMode night mode
     */
    @Override
    public void onNightModeCoverChanged(boolean isNightMode, boolean isSendNightModeMsg) {
        // Created on first use and reused for every later change.
        if (mSkinDecorator == null) {
            mSkinDecorator = new SwanAppSkinDecorator();
        }
        if (isNightMode) {
            mSkinDecorator.decorateNightModeCover(this);
        } else {
            mSkinDecorator.removeNightModeCover(this);
        }
        if (isSendNightModeMsg) {
            // 发送夜间模式变化消息
            SwanAppMessenger.get().send(new SwanMsgCooker(5).addServiceTarget());
        }
    }

    private void setDefaultLayoutParams() {
        // The cast needs a FrameLayout parent; the sheet starts at the half position.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.topMargin = TOP_HALF_MARGIN;
        setLayoutParams(lp);
        // 动态获取一个半屏高度
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int tempHeight = getHeight();
                if (tempHeight > 0) {
                    mHalfHeight = tempHeight;
                }
                if (DEBUG) {
                    Log.d(TAG, "mHalfHeight=" + mHalfHeight + ";CONTAINER_HEIGHT=" + CONTAINER_HEIGHT);
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    private void initMaskView() {
        // The mask is optional; without it there is no fade and no tap-to-close.
        mMaskView = mActivity.findViewById(R.id.swan_app_half_activity_mask);
        if (mMaskView == null) {
            return;
        }
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animAndFinish(mActivity);
            }
        });
    }

    private void initLineView() {
        mLineView = mActivity.findViewById(R.id.swan_app_half_screen_line_view);
    }

    private void initEmbedView() {
        // The embed view is not null-checked, so the layout must contain it.
        mSwanAppEmbedView = mActivity.findViewById(R.id.swan_app_embed_view);
        mSwanAppEmbedView.setEmbedCallback(new SwanLifecycleCallback() {
            @Override
            public void onCloseApp(SwanAppLifecycleEvent event) {
                animAndFinish(mActivity);
            }

            @Override
            public void onAppExit(SwanAppLifecycleEvent event) {
                animAndFinish(mActivity);
            }

            @Override
            public void onNightModeChanged(SwanAppLifecycleEvent event) {
                onNightModeCoverChanged(event.isNightMode, event.isSendNightModeMsg);
            }

            @Override
            public void onTopPageActionBarColorChanged(SwanAppLifecycleEvent event) {
                setLineViewBg(event.isWhiteActionBar);
            }
        });
    }

    private void animToPosition() {
        final FrameLayout.LayoutParams lpTarget = (FrameLayout.LayoutParams) getLayoutParams();
        final int originPos = lpTarget.topMargin;
        final int destPos = calculateDestPosition(originPos);
        // A fast downward fling closes the sheet from the half status whatever the distance. This
        // needs the margin already below half and a positive Y velocity above VELOCITY_SLOP.
        if (mVelocityTracker != null && originPos > TOP_HALF_MARGIN) {
            if (TextUtils.equals(mStatus, "half")) {
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mVelocityTracker.getYVelocity() > VELOCITY_SLOP) {
                    animAndFinish(mActivity);
                    return;
                }
            }
        }
        // SCREEN_HEIGHT as the target means close, so the activity finishes instead of animating.
        if (destPos == SCREEN_HEIGHT) {
            animAndFinish(mActivity);
            return;
        }
        // Already at the target, so only the status sync runs and no animator is created.
        if (originPos == destPos) {
            syncStatusByPosition(destPos);
            return;
        }
        // Each frame repeats move()'s layout and restyling steps, over ANIM_RESET_DURATION.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(originPos, destPos);
        valueAnimator.setInterpolator(getBezierInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                lpTarget.topMargin = value;
                if (lpTarget.topMargin > TOP_HALF_MARGIN) {
                    // Below the half position the height is fixed at its current value, so the
                    // sheet slides down whole rather than shrinking like MATCH_PARENT would. At or
                    // above half it stretches back to fill the parent.
                    if (lpTarget.height <= 0) {
                        lpTarget.height = getHeight() > 0 ? getHeight() : mHalfHeight;
                        if (DEBUG) {
                            Log.d(TAG, "getHeight=" + getHeight());
                        }
                    }
                } else {
                    lpTarget.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                setLayoutParams(lpTarget);
                setMaskAlpha(lpTarget.topMargin);
                setMenuBtnAlpha(lpTarget.topMargin);
                setLineViewAlpha(lpTarget.topMargin);
                setActionBarTopMargin(lpTarget.topMargin);
                setViewOutline(lpTarget.topMargin);
            }
        });
        valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                syncStatusByPosition(destPos);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel still syncs to the intended target, so mStatus matches where the sheet
                // was heading.
                syncStatusByPosition(destPos);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(ANIM_RESET_DURATION);
        valueAnimator.start();
    }

    /**
     * Example with TOP_HALF_MARGIN 679 and CONTAINER_HEIGHT 1661. Fix-half mode: a top of 1000 is
     * at most 679 + 415.25, so it snaps to 679; 1200 closes. Half-to-full mode: at most 169.75
     * snaps to 0. Up to 509.25, it snaps to 0 from half and to 679 from full. Up to 1094.25 snaps
     * to 679, and beyond that closes.
     */
    private int calculateDestPosition(int top) {
        int resultDestPos = TOP_HALF_MARGIN;
        if (TextUtils.equals(mMode, MODE_FIX_HALF)) {
            float result = CONTAINER_HEIGHT / 4f;
            resultDestPos = top <= result + TOP_HALF_MARGIN ? TOP_HALF_MARGIN : SCREEN_HEIGHT;
        } else if (TextUtils.equals(mMode, MODE_HALF_TO_FULL)) {
            if (top <= TOP_HALF_MARGIN / 4f) {
                resultDestPos = 0;
            } else if (top <= TOP_HALF_MARGIN * 3 / 4f) {
                resultDestPos = TextUtils.equals(mStatus, "half") ? 0 : TOP_HALF_MARGIN;
            } else {
                if (top <= TOP_HALF_MARGIN + CONTAINER_HEIGHT / 4f) {
                    resultDestPos = TOP_HALF_MARGIN;
                } else {
                    resultDestPos = SCREEN_HEIGHT;
                }
            }
        }
        return resultDestPos;
    }

    /**
     * Upward drags are never claimed in fix-half mode or when full; in half-to-full mode at half
     * they are claimed so the sheet can expand. Downward drags are claimed if they start within
     * the status and action bar height, measured from the view's top. Otherwise they are claimed
     * only when a top fragment exists and does not take the scroll itself.
     */
    private boolean canIntercept(MotionEvent ev, boolean toTop) {
        if (TextUtils.equals(mMode, MODE_FIX_HALF)) {
            if (toTop) {
                return false;
            }
        }
        if (TextUtils.equals(mStatus, "full")) {
            if (toTop) {
                return false;
            }
        }
        // 从上往下滑动，可以关
        if (!toTop) {
            float actionBarHeight = SwanAppUIUtils.getCustomStatusBarHeight() + SwanAppRuntime.getAppContext()
                    .getResources().getDimensionPixelSize(R.dimen.aiapps_normal_base_action_bar_height);
            if (ev.getY() < actionBarHeight) {
                return true;
            }
            ISwanPageManager pageManager = SwanAppController.getInstance().getSwanPageManager();
            if (pageManager == null) {
                return false;
            }
            SwanAppBaseFragment topFragment = pageManager.getTopFragment();
            if (topFragment == null) {
                return false;
            }
            if (topFragment.isHandleScrollYEvent(ev, toTop)) {
                return false;
            }
        }
        return true;
    }

    private void move(float diff) {
        FrameLayout.LayoutParams lpTarget = (FrameLayout.LayoutParams) getLayoutParams();
        // A positive diff moves the sheet down. The clamped float is truncated to int, and a step
        // that the clamp cancels changes nothing.
        float result = normalizeMargin(lpTarget.topMargin + diff);
        int tempTopMargin = (int) result;
        if (tempTopMargin == lpTarget.topMargin) {
            return;
        }
        lpTarget.topMargin = tempTopMargin;
        // 半屏之下，设置高度
        if (lpTarget.topMargin > TOP_HALF_MARGIN) {
            if (lpTarget.height <= 0) {
                lpTarget.height = getHeight() > 0 ? getHeight() : mHalfHeight;
                if (DEBUG) {
                    Log.d(TAG, "getHeight=" + getHeight());
                }
            }
        } else {
            lpTarget.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        setLayoutParams(lpTarget);
        setMaskAlpha(lpTarget.topMargin);
        setMenuBtnAlpha(lpTarget.topMargin);
        setLineViewAlpha(lpTarget.topMargin);
        setActionBarTopMargin(lpTarget.topMargin);
        setViewOutline(lpTarget.topMargin);
    }

    /**
     * Resulting ranges: fix-half mode allows [TOP_HALF_MARGIN, SCREEN_HEIGHT]. Half-to-full mode
     * allows [0, TOP_HALF_MARGIN] when full and [0, SCREEN_HEIGHT] otherwise. Example: a full
     * sheet dragged to 900 is held at 679.
     */
    private float normalizeMargin(float margin) {
        if (margin < 0) {
            margin = 0f;
        }
        if (margin > SCREEN_HEIGHT) {
            margin = (float) SCREEN_HEIGHT;
        }
        if (TextUtils.equals(mMode, MODE_FIX_HALF)) {
            if (margin < TOP_HALF_MARGIN) {
                margin = (float) TOP_HALF_MARGIN;
            }
        } else if (TextUtils.equals(mMode, MODE_HALF_TO_FULL)) {
            if (TextUtils.equals(mStatus, "full")) {
                if (margin > TOP_HALF_MARGIN) {
                    margin = TOP_HALF_MARGIN;
                }
            }
        }
        return margin;
    }

    /**
     * Returns null when there is no page manager or top fragment, and callers then skip the action
     * bar work.
     */
    private SwanAppActionBar getActionBar() {
        ISwanPageManager pageManager = SwanAppController.getInstance().getSwanPageManager();
        if (pageManager == null) {
            return null;
        }
        SwanAppBaseFragment topFragment = pageManager.getTopFragment();
        if (topFragment == null) {
            return null;
        }
        return topFragment.getSwanAppActionBar();
    }

    /**
     * Below half, baseAlpha is 0 and alpha = (1 − p) × 0.5, where p is the fraction of the
     * container height travelled. Example: margin 1509 gives p ≈ 0.5, so alpha ≈ 0.25. Above half,
     * baseAlpha is 0.5 and the term (ALPHA_HALF_SCREEN − baseAlpha) is 0, so the mask stays at
     * 0.5.
     */
    private void setMaskAlpha(int margin) {
        if (mMaskView == null) {
            return;
        }
        float baseAlpha;
        float alphaProgress;
        if (margin >= TOP_HALF_MARGIN) {
            alphaProgress = (float) (margin - TOP_HALF_MARGIN) / (float) CONTAINER_HEIGHT;
            baseAlpha = ALPHA_NORMAL - ALPHA_NORMAL;
        } else {
            alphaProgress = (float) (margin - TOP_FULL_MARGIN) / (float) (TOP_HALF_MARGIN - TOP_FULL_MARGIN);
            baseAlpha = ALPHA_NORMAL;
        }
        if (alphaProgress < 0) {
            alphaProgress = 0;
        }
        if (alphaProgress > 1) {
            alphaProgress = 1;
        }
        float alpha = ((1 - alphaProgress) * (ALPHA_HALF_SCREEN - baseAlpha) + baseAlpha);
        mMaskView.setAlpha(alpha);

    }

    /**
     * The bar is fetched once per gesture and cached until the next ACTION_DOWN. With temp = T/4
     * (169.75 for T = 679), the menu fades to 0 at temp from either side and the right zone
     * switches there. Example: margin 254.6 gives (254.6 − 169.75) / 169.75 = 0.5 ×
     * mTopActionAlpha.
     */
    private void setMenuBtnAlpha(int margin) {
        if (mTopActionBar == null) {
            mTopActionBar = getActionBar();
            if (mTopActionBar != null) {
                mTopActionAlpha = mTopActionBar.getAlpha();
            }
        }
        if (mTopActionBar == null) {
            return;
        }
        float temp = TOP_HALF_MARGIN / 4f;
        if (margin <= temp) {
            mTopActionBar.switchRightZone(true);
            float alpha = (temp - margin) / temp * mTopActionAlpha;
            mTopActionBar.setRightMenuAlpha(alpha);
        } else if (margin <= 2 * temp) {
            mTopActionBar.switchRightZone(false);
            float alpha = (margin - temp) / temp * mTopActionAlpha;
            mTopActionBar.setRightMenuAlpha(alpha);
        } else {
            mTopActionBar.setRightMenuAlpha(mTopActionAlpha);
        }
    }

    /**
     * Returns whether the outline changed, so callers can react only to transitions.
     */
    private boolean setRoundRectOutline(boolean roundOutline) {
        if (mRoundRectOutline == roundOutline) {
            return false;
        }
        mRoundRectOutline = roundOutline;
        if (roundOutline) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), RADIUS);
                }
            });
        } else {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 0);
                }
            });
        }
        return true;
    }

    private void setViewOutline(int margin) {
        // Corners are square only at margin 0 or less, which is full screen. Returning to rounded
        // vibrates once per transition; the constructor's call never vibrates.
        if (margin <= 0) {
            setRoundRectOutline(false);
        } else {
            if (setRoundRectOutline(true)) {
                // 进圆角的时候，震动一次
                SwanAppVibrateManager.getInstance().vibrateShort();
            }
        }
    }

    private void setLineViewAlpha(int margin) {
        if (mLineView == null) {
            return;
        }
        // The line is hidden up to T/4, fades in linearly, and is fully opaque from T/2 on.
        float temp = TOP_HALF_MARGIN / 4f;
        if (margin <= temp) {
            mLineView.setAlpha(0);
        } else if (margin <= 2 * temp) {
            mLineView.setAlpha((margin - temp) / temp);
        } else {
            mLineView.setAlpha(1);
        }
    }

    private void setLineViewBg(boolean isWhiteActionBar) {
        if (DEBUG) {
            Log.d(TAG, "setLineViewBg:" + isWhiteActionBar);
        }
        if (mLineView == null) {
            return;
        }
        // The white-bar colors come with a stroke shadow; the dark variant has a transparent
        // shadow.
        if (isWhiteActionBar) {
            mLineView.setShadowColor(AppRuntime.getAppContext().getResources()
                    .getColor(R.color.swan_app_half_screen_line_stoke));
            mLineView.setColor(AppRuntime.getAppContext().getResources()
                    .getColor(R.color.swan_app_half_screen_line_white));
        } else {
            mLineView.setShadowColor(Color.TRANSPARENT);
            mLineView.setColor(AppRuntime.getAppContext().getResources()
                    .getColor(R.color.swan_app_half_screen_line_dark));
        }
    }

    private void setActionBarTopMargin(int margin) {
        ISwanFrameContainer frameContainer = Swan.get().getSwanFrameContainer();
        if (frameContainer == null) {
            return;
        }
        SwanFrameConfig config = frameContainer.getFrameConfig();
        if (config == null) {
            return;
        }
        // This is max(STATUS_BAR_HEIGHT − margin, mHalfScreenActionBarTopMargin). Example: a
        // status bar of 72 and margin 30 give 42, pushing the bar below the status bar as the
        // sheet nears the top; margin 679 falls back to the floor.
        int destMargin = (STATUS_BAR_HEIGHT - margin >= mHalfScreenActionBarTopMargin)
                ? STATUS_BAR_HEIGHT - margin : mHalfScreenActionBarTopMargin;
        // Unchanged values return early, which avoids redundant immersion updates on every drag
        // frame.
        if (config.actionBarTopMargin == destMargin) {
            return;
        }
        ISwanPageManager pageManager = frameContainer.getSwanPageManager();
        if (pageManager == null) {
            return;
        }
        SwanAppBaseFragment topFragment = pageManager.getTopFragment();
        if (topFragment == null) {
            return;
        }
        SwanAppImmersionHelper immersionHelper = topFragment.getImmersionHelper();
        if (immersionHelper == null) {
            return;
        }
        // The config is written only once the immersion helper exists, so the stored value matches
        // what was applied.
        config.actionBarTopMargin = destMargin;
        immersionHelper.setActionBarTopMargin(topFragment, destMargin);
    }

    private Interpolator getBezierInterpolator() {
        // A new interpolator instance is created on each call.
        return new MenuCubicBezierInterpolator(0.41f, 0.05f, 0.1f, 1f);
    }

    private void syncStatusByPosition(int margin) {
        // Only exact TOP_HALF_MARGIN or 0 map to a status; close targets are already handled by
        // animAndFinish.
        if (margin == TOP_HALF_MARGIN) {
            syncStatus(STATUS_HALF_SCREEN, true);
        } else if (margin == 0) {
            syncStatus(STATUS_FULL_SCREEN, true);
        }
    }

    private void syncStatus(String status, boolean isUserOperate) {
        // A null status or an unchanged one returns before any notification.
        if (status == null || TextUtils.equals(mStatus, status)) {
            return;
        }
        ISwanFrameContainer frameContainer = Swan.get().getSwanFrameContainer();
        // mStatus is updated before the notifications are sent.
        mStatus = status;
        switch (mStatus) {
            case STATUS_FULL_SCREEN:
                sendEventToHost("onFullScreen");
                if (frameContainer != null) {
                    SwanFrameConfig frameConfig = frameContainer.getFrameConfig();
                    if (frameConfig != null) {
                        // Full screen stores the status bar height in the frame config, but does
                        // not push it through the immersion helper here.
                        frameConfig.actionBarTopMargin = STATUS_BAR_HEIGHT;
                    }
                    frameContainer.setScreenStatus("fullScreen");
                }
                // Only user-driven changes send the JS display-change event.
                if (isUserOperate) {
                    sendJsEvent();
                }
                break;
            case STATUS_HALF_SCREEN:
                sendEventToHost("onHalfScreen");
                if (frameContainer != null) {
                    SwanFrameConfig frameConfig = frameContainer.getFrameConfig();
                    if (frameConfig != null) {
                        frameConfig.actionBarTopMargin = mHalfScreenActionBarTopMargin;
                    }
                    frameContainer.setScreenStatus("halfScreen");
                }
                if (isUserOperate) {
                    sendJsEvent();
                }
                break;
            case STATUS_CLOSE:
                sendEventToHost("onScreenClosed");
                break;
            default:
                break;
        }
    }
}
