/*
 * Shows the font size panel in a full-screen, transparent popup that slides up from the bottom
 * over a mask that fades in. Slider index changes are passed to an OnFontSizeChangedListener. The
 * constructor sets the window attributes and inflates the layout. showView then decorates the
 * panel, shows the window, applies immersive flags, and starts the entry animation once the panel
 * content has a height. A tap on the mask or on cancel calls dismissView(true), which animates out
 * and then dismisses unless the activity is finishing.
 */
package com.baidu.swan.apps.menu.fontsize;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.swan.apps.R;
import com.baidu.swan.menu.ISwanAppMenuDecorate;
import com.baidu.swan.menu.MenuAnimationUtils;
import com.baidu.swan.menu.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 调节字体大小的PopupWindow
 */
public class FontSizeSettingPopupWindow extends PopupWindow implements View.OnClickListener{

    private Context mContext;
    private View mAttachView;
    private View mMask;
    private FontSizeSettingMenuView mFontSizeSetting;
    private ISwanAppMenuDecorate mFontSizeSettingDecorate;
    private OnFontSizeChangedListener mListener;
    private ViewGroup mRootView;
    private final static int CUSTOM_IMMERSION_FLAG = 0;

    public FontSizeSettingPopupWindow(Context context, View attachView,
                                      @Nullable ISwanAppMenuDecorate fontSizeSettingDecorate) {
        super(context);
        mContext = context;
        mAttachView = attachView;
        mFontSizeSettingDecorate = fontSizeSettingDecorate;

        // 1.设置PopupWindow的属性
        setClippingEnabled(false); // 不减掉状态栏的尺寸
        setFocusable(true); // 设置焦点可以获取, 设置返回只关闭PopupWindow,如果为false, 返回则关闭Activity
        setOutsideTouchable(true); // 设置窗口外触摸是否有效
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置透明背景
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, and its root must be a FrameLayout for this
        // cast to succeed.
        mRootView = (FrameLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.swan_app_font_setting_layout, null);
        mMask = mRootView.findViewById(R.id.mask);
        mFontSizeSetting = (FontSizeSettingMenuView) mRootView.findViewById(R.id.font_size_setting);
        mMask.setOnClickListener(this);
        mFontSizeSetting.setClickListener(this);
        // mListener is read when each change happens, so a listener set after construction still
        // gets updates; changes before any listener is set are dropped.
        mFontSizeSetting.setOnSliderBarChangeListener(new SliderBar.OnSliderBarChangeListener() {
            @Override
            public void onIndexChanged(SliderBar sliderBar, int index) {
                if (mListener != null) {
                    mListener.onFontSizeChanged(index);
                }
            }
        });

        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(mRootView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cancel view lives inside the panel and reaches this handler through
        // setClickListener. Both paths use the animated dismiss.
        if (id == R.id.cancel || id == R.id.mask) {
            dismissView(true);
        }
    }

    public interface OnFontSizeChangedListener {
        void onFontSizeChanged(int index);
    }

    public void showView() {
        // This guard stops a second call from showing the window again or restarting the
        // animation.
        if (isShowing()) {
            return;
        }
        // The decoration runs before the activity check, so it is applied even when the activity
        // state then prevents showing.
        decorateMainMenuView();
        // mContext must be an Activity here; if the activity is finishing or destroyed, nothing is
        // shown.
        Activity activity = (Activity) mContext;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        mFontSizeSetting.setMode();
        showAtLocation(mAttachView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 设置全屏沉浸效果
        View contentView = getContentView();
        // The flags are set after showAtLocation because the content view only belongs to a window
        // once it is shown; update() then applies the changed flags and focusability to that
        // window.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setFocusable(true);
        update();

        final View mainMenuContent = mFontSizeSetting.getContentView();
        // A zero height means the content has not been laid out yet. The listener waits for the
        // first layout pass, sizes the background to the real height, animates, and then removes
        // itself so it runs only once.
        if (mainMenuContent.getHeight() == 0) {
            ViewTreeObserver vto = mainMenuContent.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mFontSizeSetting.adjustBgHeight(mainMenuContent.getHeight());
                    showAnimation();
                    mainMenuContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            showAnimation();
        }
    }

    public void decorateMainMenuView() {
        if (mFontSizeSettingDecorate != null) {
            mFontSizeSettingDecorate.decorateMenuView(mFontSizeSetting);
        }
    }

    public void setOnFontSizeChangedListener(OnFontSizeChangedListener listener) {
        mListener = listener;
    }

    private void showAnimation() {
        // The mask starts fully transparent and the panel starts shifted down by its own height,
        // so the show animators move both from hidden to visible together.
        mMask.setAlpha(0f);
        mFontSizeSetting.setTranslationY(mFontSizeSetting.getHeight());

        ObjectAnimator maskAnimation = MenuAnimationUtils.getMaskShowAnimator(mMask, mFontSizeSetting);
        ObjectAnimator mainMenuAnimation = MenuAnimationUtils.getMainMenuShowAnimator(mFontSizeSetting);
        List<Animator> animationList = new ArrayList<>();
        animationList.add(maskAnimation);
        animationList.add(mainMenuAnimation);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationList);
        animatorSet.start();
    }

    public void dismissView(boolean withAnimation) {
        // Without animation the window is dismissed at once, even if it is not showing.
        if (!withAnimation) {
            super.dismiss();
            return;
        }

        if (!isShowing()) {
            return;
        }

        ObjectAnimator maskAnimation = MenuAnimationUtils.getMaskHideAnimator(mMask);
        ObjectAnimator mainMenuAnimation = MenuAnimationUtils.getMenuHideAnimator(mFontSizeSetting);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // activity正在finish时不手动dismiss该PopupWindow
                if (mContext instanceof Activity) {
                    if (((Activity) mContext).isFinishing()) {
                        return;
                    }
                }
                FontSizeSettingPopupWindow.this.dismiss();
            }
        });
        animatorSet.playTogether(maskAnimation, mainMenuAnimation);
        animatorSet.start();
    }
}
