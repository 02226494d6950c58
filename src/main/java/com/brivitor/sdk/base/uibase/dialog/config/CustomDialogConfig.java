/*
 * Builder-style settings for a dialog whose body is a layout chosen by id. On top of the base
 * DialogConfig window fields, it adds a title, two buttons and a content background. Every setter
 * passes a numeric code, the instance and its arguments to A.L, then casts what comes back, so a
 * chain only works if that value has the cast type. Each of the six base setters has two forms
 * here: an override that keeps the DialogConfig return type, and a ...Typed twin that returns
 * CustomDialogConfig. Each form has its own code.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

import com.baidu.protect.sdk.A;

public class CustomDialogConfig extends DialogConfig {
    /**
     * None of these fields has an initializer, so until something assigns them, strings are null,
     * numbers are 0 and flags are false.
     */
    public String title;// 标题
    public int titleColor;// 标题颜色
    public float titleSize;// 标题文字尺寸
    public boolean titleBorder;// 标题是否显示下边框
    public String btnText1;     // 左边按钮内容
    public String btnText2;     // 右边按钮内容
    public float btnTextSize1;// 左边按钮文字尺寸
    public float btnTextSize2;// 右边按钮文字尺寸
    public int btnTextColor1;        // 左边按钮文字颜色
    public int btnTextColor2;        // 右边按钮文字颜色
    public int btnBg1;  // 左边按钮背景
    public int btnBg2;  // 右边按钮背景
    public boolean buttonBorder;   // button是否显示边框
    public int customContentViewId;//自定义Dialog内容布局id
    public int contentBg;// 内容背景

    /**
     * Returns the cast result of A.L, not necessarily this. If A.L returns null, the cast passes
     * and the next chained call throws NullPointerException. A value of another type throws
     * ClassCastException here.
     */
    public CustomDialogConfig setTitle(String title) {
        return (CustomDialogConfig)A.L(-16030,this,title);
    }

    public CustomDialogConfig setTitleColor(int titleColor) {
        return (CustomDialogConfig)A.L(-16032,this,titleColor);
    }

    public CustomDialogConfig setTitleSize(float titleSize) {
        return (CustomDialogConfig)A.L(-16031,this,titleSize);
    }

    public CustomDialogConfig setTitleBorder(boolean titleBorder) {
        return (CustomDialogConfig)A.L(-16029,this,titleBorder);
    }

    public CustomDialogConfig setBtnText1(String btnText1) {
        return (CustomDialogConfig)A.L(-16055,this,btnText1);
    }

    public CustomDialogConfig setBtnText2(String btnText2) {
        return (CustomDialogConfig)A.L(-16050,this,btnText2);
    }

    public CustomDialogConfig setBtnTextSize1(float btnTextSize1) {
        return (CustomDialogConfig)A.L(-16051,this,btnTextSize1);
    }

    public CustomDialogConfig setBtnTextSize2(float btnTextSize2) {
        return (CustomDialogConfig)A.L(-16014,this,btnTextSize2);
    }

    public CustomDialogConfig setBtnTextColor1(int btnTextColor1) {
        return (CustomDialogConfig)A.L(-16049,this,btnTextColor1);
    }

    public CustomDialogConfig setBtnTextColor2(int btnTextColor2) {
        return (CustomDialogConfig)A.L(-16052,this,btnTextColor2);
    }

    public CustomDialogConfig setBtnBg1(int btnBg1) {
        return (CustomDialogConfig)A.L(-16053,this,btnBg1);
    }

    public CustomDialogConfig setBtnBg2(int btnBg2) {
        return (CustomDialogConfig)A.L(-16056,this,btnBg2);
    }

    public CustomDialogConfig setButtonBorder(boolean buttonBorder) {
        return (CustomDialogConfig)A.L(-16013,this,buttonBorder);
    }

    /**
     * Counterpart of setCancelable with a different code, typed as CustomDialogConfig so a chain
     * can go on to setTitle or setBtnText1 without a cast.
     */
    public CustomDialogConfig setCancelableTyped(boolean cancelable) {
        return (CustomDialogConfig)A.L(-16016,this,cancelable);
    }

    /**
     * Keeps the parent's DialogConfig return type, so code chaining on the result only sees
     * DialogConfig setters unless it casts back. setCancelableTyped returns the subclass type
     * instead.
     */
    @Override
    public DialogConfig setCancelable(boolean cancelable) {
        return (DialogConfig)A.L(-16015,this,cancelable);
    }

    /**
     * Expects a layout resource id. The field starts at 0, which Android treats as no resource.
     */
    public CustomDialogConfig setCustomContentViewId(int customContentViewId) {
        return (CustomDialogConfig)A.L(-16009,this,customContentViewId);
    }

    public CustomDialogConfig setContentBg(int contentBg) {
        return (CustomDialogConfig)A.L(-16010,this,contentBg);
    }

    /**
     * Each Typed setter below returns CustomDialogConfig and the override after it returns
     * DialogConfig. The two use different codes, so they are not interchangeable calls.
     */
    public CustomDialogConfig setDialogBackgroundTyped(int dialogBackground) {
        return (CustomDialogConfig)A.L(-16012,this,dialogBackground);
    }

    @Override
    public DialogConfig setDialogBackground(int dialogBackground) {
        return (DialogConfig)A.L(-16011,this,dialogBackground);
    }

    public CustomDialogConfig setDialogGravityTyped(int dialogGravity) {
        return (CustomDialogConfig)A.L(-16006,this,dialogGravity);
    }

    @Override
    public DialogConfig setDialogGravity(int dialogGravity) {
        return (DialogConfig)A.L(-16005,this,dialogGravity);
    }

    public CustomDialogConfig setDialogHeightTyped(int dialogHeight) {
        return (CustomDialogConfig)A.L(-16008,this,dialogHeight);
    }

    @Override
    public DialogConfig setDialogHeight(int dialogHeight) {
        return (DialogConfig)A.L(-16007,this,dialogHeight);
    }

    public CustomDialogConfig setDialogWidthTyped(int dialogWidth) {
        return (CustomDialogConfig)A.L(-16004,this,dialogWidth);
    }

    @Override
    public DialogConfig setDialogWidth(int dialogWidth) {
        return (DialogConfig)A.L(-16003,this,dialogWidth);
    }

    /**
     * Takes both dimensions in one call under its own code, rather than going through
     * setDialogWidthTyped and setDialogHeightTyped.
     */
    public CustomDialogConfig setDialogSizeTyped(int width, int height) {
        return (CustomDialogConfig)A.L(-16002,this,width,height);
    }

    @Override
    public DialogConfig setDialogSize(int width, int height) {
        return (DialogConfig)A.L(-16001,this,width,height);
    }
}
