/*
 * Shows the vertical floating control menu as a full-screen, transparent dialog and sends its
 * button taps to a FloatMenuCallback. getArgumentsBundle builds the argument bundle that initData
 * later reads. onAttach stores the context. inflateView then finds the views, wires the clicks,
 * reads the arguments into mountState and the rotation, and grows the panel out of the float
 * view's position. The host pushes live values in through setNetworkSpeed, setFps and setRotation.
 * A tap on the background plays the reverse animation and dismisses the dialog, and onDismiss
 * reports that to the callback.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.data.sp.SharedPrefsHelper;
import com.brivitor.sdk.basic.helper.ResourceSetHelper;
import com.brivitor.sdk.device.ScreenSizeHelper;
import com.brivitor.sdk.device.activity.PlayActivity;
import com.brivitor.sdk.device.biz.play.control.FloatMenuCallback;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * The quality listener interface lets a level chosen in VideoQualityDialog arrive in
 * onVideoQualitySelected below.
 */
public class FloatMenuVerticalDialog extends BaseDialog implements View.OnClickListener, VideoQualityDialog.VideoQualitySelectListener {
    public View dialogContainer;
    public ImageView networkSpeedIcon;
    public TextView networkSpeedText;
    /**
     * 自定义功能按钮
     */
    public View customServiceLayout;
    /**
     * 质量
     */
    public TextView qualityText, qualityTitleText;
    public ImageView menuIcon, homeIcon, backIcon;
    public ImageView rebootIcon;
    public ImageView exitIcon;
    public ImageView serverIcon;
    public TextView menuText, homeText, backText, rebootText;
    public View menuLayout, homeLayout, backLayout, rebootLayout;
    /**
     * 底下两个功能块 并且 可控
     */
    public View bottomFunc1Layout, bottomFunc2Layout;
    /**
     * 中间分割线，其他文字
     */
    public View divider;
    public View otherText;
    /**
     * 下面fps
     */
    public TextView fpsText;
    public String lineName;
    /**
     * 云机授权状态
     */
    public Integer mountState;
    /**
     * Must be set through setFuncDialogOnClickListener before the view is inflated, because
     * initAnimation reads the float view position through it.
     */
    public FloatMenuCallback funcDialogListener;
    /**
     * Set in onAttach; while it is null, inflateView skips all setup and every view field stays
     * null.
     */
    public Context mContext;
    public String mPadGrade;

    /**
     * Packs the keys that initData reads back (mountState, direction, padGrade, lineName), plus
     * isShareScreen and pauseShare. A null mOntstate fails on unboxing inside putInt, and the
     * catch stores 2 instead, the value updateMenuState treats as enabled.
     */
    public Bundle getArgumentsBundle(String padGrade,String lineName, Integer mOntstate, int isShareScreen, boolean pauseShare, int director) {
        Rlog.d("enterDialog", "getArgumentsBundle");
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("mountState", mOntstate);
        } catch (NullPointerException e) {
            bundle.putInt("mountState", 2);
        }

        bundle.putInt("isShareScreen", isShareScreen);
        bundle.putBoolean("pauseShare", pauseShare);
        bundle.putInt("direction", director);
        bundle.putString("padGrade", padGrade);
        bundle.putString("lineName", lineName);

        return bundle;
    }


    @Override
    public void initBefore() {
        // No title bar and a fully transparent background, so only the layout's own drawing shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.device_play_float_menu_dxva_vertical;
    }

    @Override
    public void inflateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContext == null) {
            return;
        }
        // Order matters: initView fills the view fields that setListener, initData and
        // initAnimation all dereference.
        initView();
        setListener();
        initData();
        initAnimation();

    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {

    }

    private void initView() {
        dialogContainer = mRootView.findViewById(R.id.rl_dialog_container);
        customServiceLayout = mRootView.findViewById(R.id.ll_custom_service);
        bottomFunc1Layout = mRootView.findViewById(R.id.ll_bottom_func_1);
        bottomFunc2Layout = mRootView.findViewById(R.id.ll_bottom_func_2);
        networkSpeedIcon = mRootView.findViewById(R.id.icon_network_speed_vertical);
        networkSpeedText = mRootView.findViewById(R.id.tv_network_speed_vertical);
        fpsText = mRootView.findViewById(R.id.tv_network_fps_vertical);
        qualityText = mRootView.findViewById(R.id.tv_quality_vertical);
        qualityTitleText = mRootView.findViewById(R.id.tv_quality_title_vertical);
        menuLayout = mRootView.findViewById(R.id.layout_menu_vertical);
        menuIcon = mRootView.findViewById(R.id.iv_float_menu_task_vertical);
        menuText = mRootView.findViewById(R.id.tv_float_menu_task_vertical);
        homeLayout = mRootView.findViewById(R.id.layout_home_vertical);
        homeIcon = mRootView.findViewById(R.id.iv_float_menu_home_vertical);
        homeText = mRootView.findViewById(R.id.tv_float_menu_home_vertical);
        backLayout = mRootView.findViewById(R.id.layout_back_vertical);
        backIcon = mRootView.findViewById(R.id.iv_float_menu_back_vertical);
        backText = mRootView.findViewById(R.id.tv_float_menu_back_vertical);
        rebootLayout = mRootView.findViewById(R.id.ll_reboot_vertical);
        rebootIcon = mRootView.findViewById(R.id.iv_reboot_vertical);
        rebootText = mRootView.findViewById(R.id.tv_reboot_vertical);
        divider = mRootView.findViewById(R.id.v_divider);
        otherText = mRootView.findViewById(R.id.tv_other);
        exitIcon = mRootView.findViewById(R.id.iv_exit);
        serverIcon = mRootView.findViewById(R.id.iv_server);
    }

    private void setListener() {
        customServiceLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // dialogContainer gets this listener, but onClick has no branch for its id, so taps on it
        // do nothing.
        dialogContainer.setOnClickListener(this);
        rebootLayout.setOnClickListener(this);
        // These three views are wired by id only, since no field holds them.
        mRootView.findViewById(R.id.ll_exit_vertical).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_quality_btn_vertical).setOnClickListener(this);
        mRootView.findViewById(R.id.float_menu_dialog_bg).setOnClickListener(this);
    }

    private void initData() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        lineName = bundle.getString("lineName");
        // getInt returns 0 when the key is missing, so a missing mountState disables the controls,
        // unlike the null case in updateMenuState.
        mountState = bundle.getInt("mountState");
        mPadGrade = bundle.getString("padGrade");
        int direction = bundle.getInt("direction");
        // direction is applied as degrees of rotation, e.g. 90 turns the panel a quarter turn;
        // setRotation changes it later.
        dialogContainer.setRotation(direction);

        updateMenuState();
    }

    /**
     * Resets every view to its base look, then applies mountState; runs at setup and again after
     * each quality choice.
     */
    private void updateMenuState() {
        customServiceLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        bottomFunc1Layout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        otherText.setVisibility(View.VISIBLE);

        ResourceSetHelper.setImageDrawable(networkSpeedIcon, "device_icon_network_wifi1");
        ResourceSetHelper.setViewBg(qualityText, "device_stroke_oval_f96d6f");

        ResourceSetHelper.setImageDrawable(serverIcon, "device_icon_dev_control_custom_service");
        // These set the colored icons first; the set...Enabled calls below swap in gray icons when
        // disabled, so they must come after.
        setIconAndBackground(menuIcon, "device_circle_c5c5c9", "device_menu_icon");
        setIconAndBackground(homeIcon, "device_circle_c5c5c9", "device_home_icon");
        setIconAndBackground(backIcon, "device_circle_c5c5c9", "device_back_icon");
        setIconAndBackground(rebootIcon, "device_circle_c5c5c9", "device_reboot_icon");
        setIconAndBackground(exitIcon, "device_circle_f96d6f", "device_exit_icon");

        // Only null or 2 enables the quality, menu, home, back and reboot controls; any other
        // value, including the 0 from a missing key, grays them out.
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
        // The label is refreshed only in the enabled case; otherwise qualityText keeps whatever
        // text it had.
        if (mountState == null || mountState == 2) {
            // The key is the stored userId followed by "radioGroupChecked", e.g. userId 42 gives
            // "42radioGroupChecked", and with nothing stored the level is 2. Levels 0 to 3 have
            // their own labels; any other value, such as 4 from the fifth option in
            // VideoQualityDialog, shows the default label.
            int videoQualityState = (int) SharedPrefsHelper.get(mContext, SharedPrefsHelper.get(mContext, "userId", 0) + "radioGroupChecked", 2);
            String quality;
            switch (videoQualityState) {
                case 0:
                    quality = "高清";
                    break;
                case 1:
                    quality = "普通";
                    break;
                case 2:
                    quality = "高速";
                    break;
                case 3:
                    quality = "极速";
                    break;
                default:
                    quality = "自动";
                    break;
            }
            setQualityText(quality);
        }
    }

    private void setIconAndBackground(ImageView icon, String bgResName, String iconResName) {
        ResourceSetHelper.setViewBg(icon, bgResName);
        ResourceSetHelper.setImageDrawable(icon, iconResName);
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // Offsets are measured from the screen center. With the float view at (100, 400) on a 1080
        // by 2340 screen, startX is 100 − 540 = −440 and startY is 400 − 1170 = −770, so the panel
        // starts there at scale 0 and moves to its laid-out place at full size over 300 ms.
        float[] position = funcDialogListener.getFloatViewPosition();
        float startX = position[0] - ScreenSizeHelper.getScreenWidth(mActivity) / 2.0F;
        float startY = position[1] - ScreenSizeHelper.getScreenHeight(mActivity) / 2.0F;

        ObjectAnimator transY = ObjectAnimator.ofFloat(dialogContainer, "TranslationY", startY, 0);
        ObjectAnimator transX = ObjectAnimator.ofFloat(dialogContainer, "TranslationX", startX, 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(dialogContainer, "scaleY", 0, 1f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(dialogContainer, "scaleX", 0, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transX, transY, animatorY, animatorX);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast requires the host to be an Activity; mActivity feeds the screen-size and
        // display-metric lookups.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes nothing itself; it only tells the callback that the dialog is gone.
        if (funcDialogListener != null) {
            funcDialogListener.onDismiss();
        }
    }

    @Override
    public void onVideoQualitySelected(int quality) {
        // Stored under the key that updateMenuState reads, which shows it.
        SharedPrefsHelper.put(mContext, SharedPrefsHelper.get(mContext, "userId", 0) + "radioGroupChecked", quality);
        // Redraws all of the menu state, not just the quality label.
        updateMenuState();
    }

    @Override
    public void setWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        // If mActivity is null, dm stays zeroed and the window is given 0 by 0.
        if (mActivity != null) {
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            //如果要让dialog全屏，就把setWidth和setHeight都指定为屏幕的值
            getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        }
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window does not take input focus.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
        }
        // Neither an outside touch nor cancel closes the dialog; closing goes through
        // hiddenAnimator.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only the back key's down event is handled: it is passed to the activity's
            // onBackPressed and consumed, so the dialog never cancels itself on back. Other keys,
            // and the back key's up event, return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                //处理返回事件
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                Rlog.d("dialog", "dialog 也处理了这个事件");
                return true;
            }
            return false;
        });
        return layoutInflater;
    }

    @Override
    public void onClick(View v) {
        // Taps that come within 100 ms of the previous one are dropped.
        if (ClickUtil.isFastDoubleClick(100)) {
            return;
        }
        // With no callback, every button, including the background, does nothing, so the panel
        // cannot be closed by a tap.
        if (funcDialogListener == null) {
            return;
        }
        int id = v.getId();
        // Each id maps to exactly one callback method, as written here; the background id runs
        // hiddenAnimator instead, and ids without a branch are ignored.
        if (id == R.id.ll_custom_service) {//自定义功能按钮
            funcDialogListener.showFloatMenu();
        } else if (id == R.id.ll_exit_vertical) {//退出按钮
            funcDialogListener.hideKeyboard();
        } else if (id == R.id.ll_quality_btn_vertical) {//视频配置
            funcDialogListener.hideFloatMenu();
        } else if (id == R.id.layout_menu_vertical) {
            funcDialogListener.toggleMenu();
        } else if (id == R.id.layout_home_vertical) {
            funcDialogListener.showVerticalMenu();
        } else if (id == R.id.layout_back_vertical) {
            funcDialogListener.hideVerticalMenu();
        } else if (id == R.id.float_menu_dialog_bg) {//菜单背景
            hiddenAnimator();
        } else if (id == R.id.ll_reboot_vertical) {
            funcDialogListener.showKeyboard();
        }
    }

    /**
     * 隐藏动画
     */
    public void hiddenAnimator() {
        // Mirrors initAnimation. It animates from the current translation and scale to the float
        // view's offset at scale 0 over 300 ms, then calls dismiss in onAnimationEnd, which leads
        // to onDismiss and the callback.
        float[] position = funcDialogListener.getFloatViewPosition();
        float startX = position[0] - ScreenSizeHelper.getScreenWidth(mActivity) / 2.0F;
        float startY = position[1] - ScreenSizeHelper.getScreenHeight(mActivity) / 2.0F;
        ObjectAnimator transY = ObjectAnimator.ofFloat(dialogContainer, "TranslationY", startY);
        ObjectAnimator transX = ObjectAnimator.ofFloat(dialogContainer, "TranslationX", startX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(dialogContainer, "scaleY", 0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(dialogContainer, "scaleX", 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transX, transY, animatorY, animatorX);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void setQualityText(String text) {
        qualityText.setText(text);
    }

    private void setQualityEnabled(boolean isEnable) {
        // Enabled uses red text with a red outline; disabled turns qualityText off and swaps to
        // gray text with a gray outline.
        if (isEnable) {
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
     * The menu, home, back and reboot setters share one pattern: toggle the layout's enabled flag
     * and swap between the normal icon with white text and the gray icon with gray text.
     */
    private void setMenuEnabled(boolean isEnable) {
        if (isEnable) {
            menuLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(menuIcon, "device_menu_icon");
            ResourceSetHelper.setTextColor(menuText, "white");
        } else {
            menuLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(menuIcon, "device_menu_icon_gray");
            ResourceSetHelper.setTextColor(menuText, "basic_color_83848f");
        }
    }

    private void setHomeEnabled(boolean isEnable) {
        if (isEnable) {
            homeLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(homeIcon, "device_home_icon");
            ResourceSetHelper.setTextColor(homeText, "white");
        } else {
            homeLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(homeIcon, "device_home_icon_gray");
            ResourceSetHelper.setTextColor(homeText, "basic_color_83848f");
        }
    }

    private void setBackEnabled(boolean isEnable) {
        if (isEnable) {
            backLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(backIcon, "device_back_icon");
            ResourceSetHelper.setTextColor(backText, "white");
        } else {
            backLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(backIcon, "device_back_icon_gray");
            ResourceSetHelper.setTextColor(backText, "basic_color_83848f");
        }
    }

    private void setRebootEnabled(boolean isEnable) {
        if (isEnable) {
            rebootLayout.setEnabled(true);
            ResourceSetHelper.setImageDrawable(rebootIcon, "device_reboot_icon");
            ResourceSetHelper.setTextColor(rebootText, "white");
        } else {
            rebootLayout.setEnabled(false);
            ResourceSetHelper.setImageDrawable(rebootIcon, "device_reboot_icon_gray");
            ResourceSetHelper.setTextColor(rebootText, "basic_color_83848f");
        }
    }

    public void setFuncDialogOnClickListener(FloatMenuCallback listener) {
        this.funcDialogListener = listener;
    }

    /**
     * 设置延迟
     *
     * @param variableDelay 延时
     */
    public void setNetworkSpeed(final int variableDelay) {
        // Wi-Fi selects the wifi icon set; any other network selects the flow icon set.
        boolean isWifi = AbstractNetworkHelper.isWifi(mContext);
        // The shown value is capped at 500, e.g. 700 shows "500ms" while 90 shows "90ms".
        if (variableDelay >= 500) {
            networkSpeedText.setText("500ms");
        } else {
            networkSpeedText.setText(variableDelay + "ms");
        }
        PlayActivity.Delayed delayed;
        // 60 or less is SMOOTH, 61 to 130 is SLOW, and above 130 is BLOCK. For example, 90 gives
        // SLOW, the icon ending in 2 and the middle delay color; negative values count as SMOOTH.
        if (variableDelay <= 60) {
            delayed = PlayActivity.Delayed.SMOOTH;
        } else if (variableDelay <= 130) {
            delayed = PlayActivity.Delayed.SLOW;
        } else {
            delayed = PlayActivity.Delayed.BLOCK;
        }

        switch (delayed) {
            case SMOOTH:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, isWifi ? "device_icon_network_wifi1" : "device_icon_network_flow1");
                // The text color is set only while the fragment is added, but the icon is set
                // regardless.
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_l");
                }
                break;
            case SLOW:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, isWifi ? "device_icon_network_wifi2" : "device_icon_network_flow2");
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_m");
                }
                break;
            case BLOCK:
                ResourceSetHelper.setImageDrawable(networkSpeedIcon, isWifi ? "device_icon_network_wifi3" : "device_icon_network_flow3");
                if (isAdded()) {
                    ResourceSetHelper.setTextColor(networkSpeedText, "basic_delay_color_h");
                }
                break;
        }
    }

    public void setFps(long fps) {
        // Wraps the count in parentheses, e.g. 58 shows "(58)".
        fpsText.setText("(" + fps + ")");
    }

    public void setRotation(int rotation) {
        // Same rotation that initData applies from direction, used for changes while the dialog is
        // showing.
        dialogContainer.setRotation(rotation);
    }
}
