/*
 * Shows a floating control panel as a full-screen dialog that grows out of the floating button's
 * screen position and shrinks back toward it. On inflation it builds a vertical panel, places it
 * inside the content frame rotated by the degrees in the arguments, and greys out the quality,
 * menu, home, back and reboot controls unless the mount state is null or 2. Callers build
 * arguments with getArgumentsBundle, attach a FloatMenuCallback before the dialog is shown (the
 * enter animation reads it without a null check), and then push live delay and fps values. Clicks
 * are forwarded to that callback, and the chosen video quality is stored in per-user shared
 * preferences that label the quality button.
 */
package com.brivitor.sdk.device.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.protect.sdk.A;
import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.basic.helper.ResourceSetHelper;
import com.brivitor.sdk.device.ScreenSizeHelper;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.biz.play.control.FloatMenuCallback;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.DpToPxUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;

/**
 * Also receives quality choices from VideoQualityDialog, saves them, and refreshes the panel so
 * the label matches.
 */
public class FloatMenuHorizontalDialog extends BaseDialog implements View.OnClickListener, VideoQualityDialog.VideoQualitySelectListener {
    public Context mContext;
    /**
     * Null or 2 enables the device controls and any other value disables them. It is filled from
     * the arguments in initData; if the key is missing, Bundle.getInt returns 0, which disables
     * the controls.
     */
    public Integer mountState;
    /**
     * Receives all button actions, supplies the floating button position for both animations, and
     * is told when the dialog is dismissed; it stays null until setFuncDialogOnClickListener is
     * called.
     */
    public FloatMenuCallback funcListener;

    /**
     * Inflated separately from the dialog root and re-parented into contentFrame by
     * applyOrientation.
     */
    public View mContentView;
    public ViewGroup contentFrame;
    public View dialogContainer;
    //客服入口，竖屏
    public View customServiceLayout;
    //网络速度，竖屏
    public ImageView networkSpeedIcon;
    public TextView networkSpeedText;
    public TextView fpsText;
    //清晰度，竖屏
    public TextView qualityText;
    //清晰度标题，竖屏
    public TextView qualityTitleText;
    //菜单，竖屏
    public View menuLayout;
    public ImageView menuIcon;
    public TextView menuText;
    //手机主页，竖屏
    public View homeLayout;
    public ImageView homeIcon;
    public TextView homeText;
    //上一页，竖屏
    public View backLayout;
    public ImageView backIcon;
    public TextView backText;
    //重启，竖屏
    public View rebootLayout;
    public ImageView rebootIcon;
    public TextView rebootText;
    //客服图标
    public ImageView serverIcon;
    //关闭按钮
    public ImageView exitIcon;

    private void setQualityText(String resolution) {
        qualityText.setText(resolution);
    }

    private void applyIconStyle(ImageView iconView, String backgroundResId, String iconResId) {
        ResourceSetHelper.setViewBg(iconView, backgroundResId);
        ResourceSetHelper.setImageDrawable(iconView, iconResId);
    }

    /**
     * Runs after initView, because it touches every control view. The quality label is only
     * rewritten in the enabled case, so a disabled panel keeps whatever text the layout or an
     * earlier call left.
     */
    private void updateMenuState() {
        customServiceLayout.setVisibility(View.VISIBLE);
        if (mountState == null || mountState == 2) {
            setQualityEnabled(true);
            setMenuEnabled(true);
            setHomeEnabled(true);
            setBackEnabled(true);
            setRebootEnabled(true);
        } else {
            setQualityEnabled(false);
            setMenuEnabled(false);
            setHomeEnabled(false);
            setBackEnabled(false);
            setRebootEnabled(false);
        }
        if (mountState == null || mountState == 2) {

            // The key is the stored userId followed by "radioGroupChecked", so userId 42 reads
            // "42radioGroupChecked" and an absent userId reads "0radioGroupChecked". An unset
            // value defaults to 2, which labels the button "高速".
            int state = (int) SharedPrefsHelper.get(mContext, SharedPrefsHelper.get(mContext, "userId", 0) + "radioGroupChecked",2);
            String resolution = "自动";

            // Values 0 to 3 map to labels; any other stored number keeps "自动".
            switch (state) {
                default:
                    break;
                case 0:
                    resolution = "高清";
                    break;
                case 1:
                    resolution = "普通";
                    break;
                case 2:

                    resolution = "高速";
                    break;
                case 3:

                    resolution = "极速";
                    break;
            }

            setQualityText(resolution);
        }

    }

    /**
     * Returns quietly if the host activity is gone, so no animation runs after teardown.
     */
    private void playEnterAnimation() {
        if (mActivity == null || !LifeCycleChecker.isActivitySurvival(mActivity)) {
            return;
        }
        float[] pos = funcListener.getFloatViewPosition();
        // The offset is measured from the screen centre. With a 1080 px wide screen and the button
        // at x = 100, startX = 100 − 540 = −440, so the frame starts 440 px left and slides back
        // to 0 while scaling from 0 to 1 over 300 ms.
        float startX = pos[0] - ScreenSizeHelper.getScreenWidth(this.mActivity) / 2.0F;
        float startY = pos[1] - ScreenSizeHelper.getScreenHeight(mActivity) / 2.0F;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(contentFrame, "TranslationY", startY, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentFrame, "TranslationX", startX, 0);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(contentFrame, "scaleY", 0, 1);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(contentFrame, "scaleX", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator2, animator1, animator3, animator4);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    /**
     * Called from onGetLayoutInflater after the super call, which is where DialogFragment creates
     * its dialog, so getDialog() is available here.
     */
    private void configureDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false); // 不可取消对话框
        // The dialog cannot be cancelled, so the back key only reaches the activity through
        // onDialogKey.
        getDialog().setOnKeyListener(this::onDialogKey);

    }

    /**
     * Without arguments, mountState stays null and no orientation is applied, which also means
     * mContentView is never added to contentFrame.
     */
    private void initData() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mountState = args.getInt("mountState");
        // The "direction" entry holds the value getArgumentsBundle received as marginEnd, which is
        // used here as a rotation in degrees.
        applyOrientation(args.getInt("direction"));
        updateMenuState();
    }

    private void initView() {
        // contentFrame comes from the dialog root, while the remaining views come from the
        // separately inflated mContentView.
        contentFrame = (ViewGroup) mRootView.findViewById(R.id.fl_content);
        dialogContainer = mContentView.findViewById(R.id.rl_dialog_container);
        //客服入口布局
        customServiceLayout = mContentView.findViewById(R.id.ll_custom_service);
        //网络速度
        networkSpeedIcon = mContentView.findViewById(R.id.icon_network_speed_vertical);
        networkSpeedText = mContentView.findViewById(R.id.tv_network_speed_vertical);
        fpsText = mContentView.findViewById(R.id.tv_network_fps_vertical);
        //清晰度
        qualityText = mContentView.findViewById(R.id.tv_quality_vertical);
        qualityTitleText = mContentView.findViewById(R.id.tv_quality_title_vertical);
        //菜单
        menuLayout = mContentView.findViewById(R.id.layout_menu_vertical);
        menuIcon = mContentView.findViewById(R.id.iv_float_menu_task_vertical);
        menuText = mContentView.findViewById(R.id.tv_float_menu_task_vertical);
        //手机主页
        homeLayout = mContentView.findViewById(R.id.layout_home_vertical);
        homeIcon = mContentView.findViewById(R.id.iv_float_menu_home_vertical);
        homeText = mContentView.findViewById(R.id.tv_float_menu_home_vertical);
        //上一页
        backLayout = mContentView.findViewById(R.id.layout_back_vertical);
        backIcon = mContentView.findViewById(R.id.iv_float_menu_back_vertical);
        backText = mContentView.findViewById(R.id.tv_float_menu_back_vertical);
        //重启
        rebootLayout = mContentView.findViewById(R.id.ll_reboot_vertical);
        rebootIcon = mContentView.findViewById(R.id.iv_reboot_vertical);
        rebootText = mContentView.findViewById(R.id.tv_reboot_vertical);
        //客服图标，关闭按钮
        serverIcon = mContentView.findViewById(R.id.iv_server);
        // The styling and listener registration below assume every lookup succeeded; a missing id
        // in the vertical layout fails with a NullPointerException.
        exitIcon = mContentView.findViewById(R.id.iv_exit);
        //设置网络图标
        ResourceSetHelper.setImageDrawable(networkSpeedIcon, "device_icon_network_wifi1");
        ResourceSetHelper.setViewBg(qualityText, "device_stroke_oval_f96d6f");
        ResourceSetHelper.setImageDrawable(serverIcon, "device_icon_dev_control_custom_service");
        //设置图片样式
        applyIconStyle(menuIcon, "device_circle_c5c5c9", "device_menu_icon");
        applyIconStyle(homeIcon, "device_circle_c5c5c9", "device_home_icon");
        applyIconStyle(backIcon, "device_circle_c5c5c9", "device_back_icon");
        applyIconStyle(rebootIcon, "device_circle_c5c5c9", "device_reboot_icon");
        applyIconStyle(exitIcon, "device_circle_f96d6f", "device_exit_icon");
        //注册点击事件监听
        customServiceLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        dialogContainer.setOnClickListener(this);
        rebootLayout.setOnClickListener(this);
        // The panel's own container and the outer background both use this dialog as their click
        // listener, so onClick decides what happens by view id.
        mContentView.findViewById(R.id.ll_exit_vertical).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_quality_btn_vertical).setOnClickListener(this);
        mRootView.findViewById(R.id.float_menu_dialog_bg).setOnClickListener(this);

    }

    /**
     * Disabling only the text view stops its clicks; the tap target registered in initView is the
     * separate quality button layout.
     */
    private void setQualityEnabled(boolean enabled) {
        if (enabled) {
            qualityText.setEnabled(true);
            ResourceSetHelper.setTextColor(qualityTitleText, "device_gray_title");
            ResourceSetHelper.setTextColor(qualityText, "basic_brivitor_bg_red_dark");
            ResourceSetHelper.setViewBg(qualityText, "device_stroke_oval_f96d6f");
        } else {
            qualityText.setEnabled(false);
            ResourceSetHelper.setTextColor(qualityTitleText, "basic_color_83848f");
            ResourceSetHelper.setTextColor(qualityText, "basic_color_83848f");
            ResourceSetHelper.setViewBg(qualityText, "device_stroke_oval_gray");
        }
    }

    /**
     * This method and the three below follow the same pattern: they toggle the tap target, swap
     * the icon for its grey variant, and recolour the label.
     */
    private void setMenuEnabled(boolean enabled) {
        if (enabled) {
            menuLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(menuIcon, "device_menu_icon");
            ResourceSetHelper.setTextColor(menuText, "white");
        } else {
            menuLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(menuIcon, "device_menu_icon_gray");
            ResourceSetHelper.setTextColor(menuText, "basic_color_83848f");
        }
    }

    private void setHomeEnabled(boolean enabled) {
        if (enabled) {
            homeLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(homeIcon, "device_home_icon");
            ResourceSetHelper.setTextColor(homeText, "white");
        } else {
            homeLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(homeIcon, "device_home_icon_gray");
            ResourceSetHelper.setTextColor(homeText, "basic_color_83848f");
        }
    }

    private void setBackEnabled(boolean enabled) {
        if (enabled) {
            backLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(backIcon, "device_back_icon");
            ResourceSetHelper.setTextColor(backText, "white");
        } else {
            backLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(backIcon, "device_back_icon_gray");
            ResourceSetHelper.setTextColor(backText, "basic_color_83848f");
        }
    }

    private void setRebootEnabled(boolean enabled) {
        if (enabled) {
            rebootLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(rebootIcon, "device_reboot_icon");
            ResourceSetHelper.setTextColor(rebootText, "white");
        } else {
            rebootLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(rebootIcon, "device_reboot_icon_gray");
            ResourceSetHelper.setTextColor(rebootText, "basic_color_83848f");
        }
    }

    /**
     * Does not touch the dialog's own state; it only packs values for setArguments. padGrade,
     * lineName, isShareScreen and pauseShare are stored here but are not read by this dialog.
     */
    public Bundle getArgumentsBundle(String padGrade, String lineName, Integer mountState, int currentIsShareScreen, boolean pauseShareScreen, int marginEnd) {
        Rlog.d("enterDialog", "getArgumentsBundle");
        Bundle bundle = new Bundle();
        try{
            // Putting a null Integer auto-unboxes and throws a NullPointerException. The catch
            // stores 2 instead, which updateMenuState treats like null and enables the controls.
            bundle.putInt("mountState", mountState);
        }catch (NullPointerException e){
            bundle.putInt("mountState", 2);
        }


        bundle.putInt("isShareScreen", currentIsShareScreen);
        bundle.putBoolean("pauseShare", pauseShareScreen);
        bundle.putInt("direction", marginEnd);
        bundle.putString("padGrade", padGrade);
        bundle.putString("lineName", lineName);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        // This is the dialog root layout; the panel content itself comes from the vertical layout
        // inflated in inflateView.
        return R.layout.device_play_float_menu_dxva_horizontal;
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onVideoQualitySelected(int quality) {
        // Stored under the key that updateMenuState reads, which shows it.
        SharedPrefsHelper.put(mContext, SharedPrefsHelper.get(mContext, "userId", 0) + "radioGroupChecked", quality);
        // Re-runs the whole enable/disable pass as well as relabelling, using the current
        // mountState.
        updateMenuState();
    }

    /**
     * Uses the same centre-relative offsets as playEnterAnimation, but with single-value animators
     * that run from the frame's current translation and scale. The frame moves toward the floating
     * button and shrinks to 0 over 300 ms. Unlike the enter animation, it does not check the
     * activity's state first.
     */
    public void hiddenAnimator() {
        float[] pos = funcListener.getFloatViewPosition();
        float startX = pos[0] - ScreenSizeHelper.getScreenWidth(this.mActivity) / 2.0F;
        float startY = pos[1] - ScreenSizeHelper.getScreenHeight(this.mActivity) / 2.0F;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(contentFrame, "TranslationY", startY);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentFrame, "TranslationX", startX);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(contentFrame, "scaleY", 0);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(contentFrame, "scaleX", 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator2, animator1, animator3, animator4);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                A.V(-15186, this, animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                A.V(-15192, this, animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                A.V(-15189, this, animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                A.V(-15191, this, animation);
            }
        });
        animatorSet.start();

    }

    @Override
    public void inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            return;
        }
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.device_play_float_menu_dxva_vertical, null);
        initView();
        initData();
        playEnterAnimation();
    }

    @Override
    public void initBefore() {
        // Window features must be requested before the dialog sets its content, which is why this
        // runs in the pre-setup hook.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A fully transparent background lets the panel float over the play screen without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host context is assumed to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        // Taps within 100 ms of the previous one are dropped, and so are all taps while no
        // callback is attached.
        if (ClickUtil.isFastDoubleClick(100)) {
            return;
        }

        if (null == funcListener) {
            return;
        }

        int id = v.getId();
        // Each recognised id triggers exactly one callback method, and unknown ids are ignored. A
        // tap on the outer background plays the exit animation instead of calling the callback.
        if (id == R.id.ll_custom_service) {
            funcListener.showFloatMenu();

        } else if (id == R.id.ll_exit_vertical) {
            funcListener.hideKeyboard();
        } else if (id == R.id.ll_quality_btn_vertical) {
            funcListener.hideFloatMenu();
        } else if (id == R.id.layout_menu_vertical) {
            funcListener.toggleMenu();
        } else if (id == R.id.layout_home_vertical) {
            funcListener.showVerticalMenu();
        } else if (id == R.id.layout_back_vertical) {
            funcListener.hideVerticalMenu();
        } else if (id == R.id.ll_reboot_vertical) {
            funcListener.showKeyboard();
        } else if (id == R.id.float_menu_dialog_bg) {
            hiddenAnimator();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (funcListener != null) {
            funcListener.onDismiss();
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater cloneInContext = super.onGetLayoutInflater(savedInstanceState);
        configureDialog();
        return cloneInContext;
    }

    public void setFps(long fps) {
        // For example, fps 60 is displayed as "(60)".
        fpsText.setText("(" + fps + ")");
    }


    public void setFuncDialogOnClickListener(FloatMenuCallback funcListener) {
        this.funcListener = funcListener;
    }

    /**
     * Values of 500 or more are displayed as "500ms". For colour and icon, delays up to 60 count
     * as smooth, 61 to 130 as slow, and anything higher as blocked. For example, 100 on Wi‑Fi
     * shows "100ms" with the second Wi‑Fi icon and the medium delay colour.
     */
    public void setNetworkSpeed(int networkSpeed) {
        boolean wifi = AbstractNetworkHelper.isWifi(mContext);
        if (networkSpeed >= 500) {
            networkSpeedText.setText("500ms");
        } else {
            networkSpeedText.setText(networkSpeed + "ms");
        }

        PlayActivity.Delayed delay = (networkSpeed <= 60 ? PlayActivity.Delayed.SMOOTH : (networkSpeed <= 130 ? PlayActivity.Delayed.SLOW : PlayActivity.Delayed.BLOCK));
        switch (delay) {
            case SMOOTH:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, wifi ? "device_icon_network_wifi1" : "device_icon_network_flow1");
                // Only the text colour waits for the fragment to be attached; the icon is updated
                // regardless.
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_l");
                }
                break;
            case SLOW:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, wifi ? "device_icon_network_wifi2" : "device_icon_network_flow2");
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_m");
                }
                break;
            case BLOCK:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, wifi ? "device_icon_network_wifi3" : "device_icon_network_flow3");
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_h");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Can be called again while the dialog is showing, because applyOrientation detaches the panel
     * before adding it back.
     */
    public void setRotation(int marginEnd) {
        applyOrientation(marginEnd);
    }

    @Override
    public void setWindow() {
        // If mActivity is null, the metrics keep their zero defaults and the window is sized 0 by
        // 0.
        DisplayMetrics dm = new DisplayMetrics();
        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * Only the key-down of Back is consumed and forwarded to the activity, so each press triggers
     * onBackPressed once; the key-up and all other keys fall through as unhandled.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            Rlog.d("dialog", "dialog 也处理了这个事件");
            return true;
        }
        return false;
    }

    private void applyOrientation(int marginEnd) {
        // The panel is fixed at 504 dp wide and wraps its height; the rotation is then applied
        // around its centre by the given number of degrees.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DpToPxUtil.dip2px(mContext, 504), ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(lp);
        mContentView.setRotation(marginEnd);
        // Clearing the frame first detaches mContentView from any earlier call, since adding a
        // view that already has a parent throws IllegalStateException.
        contentFrame.removeAllViews();
        contentFrame.addView(mContentView);

    }


}
