/*
 * Builder-style settings for a text dialog with a title, body text and two button slots, on top of
 * DialogConfig's window fields. Unlike CustomDialogConfig, it gives the text colors, sizes and
 * line spacing defaults. Each setter passes a numeric code, the instance and its arguments to A.L
 * and casts what returns. Each window setter has a DialogConfig-typed override and a ...Typed twin
 * that returns MessageDialogConfig, so chaining can continue without a cast.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

import com.baidu.protect.sdk.A;

public class MessageDialogConfig extends DialogConfig {

    /**
     * title, content, both button texts, both button backgrounds, contentGravity and the two
     * border flags have no initializer, so they start as null, 0 or false.
     */
    public String title;// 标题
    /**
     * Colors are ARGB ints; the 0xFF alpha byte makes every default here fully opaque.
     */
    public int titleColor = 0xFF222222;// 标题颜色
    public float titleSize = 17;// 标题文字尺寸
    public boolean titleBorder;// 标题是否显示下边框
    public String content;      // 内容
    public float contentSize = 15;   // 内容尺寸
    public int contentColor = 0xFF555555;        // 内容颜色
    /**
     * Zero added and a factor of one are the neutral pair for additive and multiplicative spacing:
     * with a base spacing of 20, 20 × 1 + 0 = 20.
     */
    public float contentLineSpacingAdd = 0;  // 附加行距
    public float contentLineSpacingMul = 1; // 行距乘数
    public int contentGravity;  // 内容对齐方式
    public String btnText1;     // 左边按钮内容
    public String btnText2;     // 右边按钮内容
    /**
     * Default sizes rank title 17 above buttons 16 above content 15; no unit is stated in this
     * class.
     */
    public float btnTextSize1 = 16;// 左边按钮文字尺寸
    public float btnTextSize2 = 16;// 右边按钮文字尺寸
    public int btnTextColor1 = 0xFF555555;        // 左边按钮文字颜色
    /**
     * The right button defaults to opaque white text while the left uses the body gray; btnBg2
     * starts at 0.
     */
    public int btnTextColor2 = 0xFFFFFFFF;        // 右边按钮文字颜色
    public int btnBg1;  // 左边按钮背景
    public int btnBg2;  // 右边按钮背景
    public boolean buttonBorder;   // button是否显示边框
    public int contentBg;// 内容背景


    /**
     * The result is whatever A.L returns, cast to this type. If it returns null, a chained call
     * throws NullPointerException; a value of another type throws ClassCastException at the cast.
     */
    public MessageDialogConfig setTitle(String title) {
        return (MessageDialogConfig)A.L(-16126,this,title);
    }

    public MessageDialogConfig setTitleColor(int titleColor) {
        return (MessageDialogConfig)A.L(-16128,this,titleColor);
    }

    public MessageDialogConfig setTitleSize(float titleSize) {
        return (MessageDialogConfig)A.L(-16127,this,titleSize);
    }

    public MessageDialogConfig setTitleBorder(boolean titleBorder) {
        return (MessageDialogConfig)A.L(-16125,this,titleBorder);
    }

    public MessageDialogConfig setContentSize(float contentSize) {
        return (MessageDialogConfig)A.L(-16105,this,contentSize);
    }

    public MessageDialogConfig setContentColor(int contentColor) {
        return (MessageDialogConfig)A.L(-16109,this,contentColor);
    }

    public MessageDialogConfig setContentLineSpacingAdd(float contentLineSpacingAdd) {
        return (MessageDialogConfig)A.L(-16111,this,contentLineSpacingAdd);
    }

    public MessageDialogConfig setContentLineSpacingMul(float contentLineSpacingMul) {
        return (MessageDialogConfig)A.L(-16106,this,contentLineSpacingMul);
    }

    public MessageDialogConfig setContentGravity(int contentGravity) {
        return (MessageDialogConfig)A.L(-16112,this,contentGravity);
    }

    public MessageDialogConfig setBtnText1(String btnText1) {
        return (MessageDialogConfig)A.L(-16028,this,btnText1);
    }

    public MessageDialogConfig setBtnText2(String btnText2) {
        return (MessageDialogConfig)A.L(-16027,this,btnText2);
    }

    public MessageDialogConfig setBtnTextSize1(float btnTextSize1) {
        return (MessageDialogConfig)A.L(-16024,this,btnTextSize1);
    }

    public MessageDialogConfig setBtnTextSize2(float btnTextSize2) {
        return (MessageDialogConfig)A.L(-16023,this,btnTextSize2);
    }

    public MessageDialogConfig setBtnTextColor1(int btnTextColor1) {
        return (MessageDialogConfig)A.L(-16022,this,btnTextColor1);
    }

    public MessageDialogConfig setBtnTextColor2(int btnTextColor2) {
        return (MessageDialogConfig)A.L(-16021,this,btnTextColor2);
    }

    public MessageDialogConfig setBtnBg1(int btnBg1) {
        return (MessageDialogConfig)A.L(-16026,this,btnBg1);
    }

    public MessageDialogConfig setBtnBg2(int btnBg2) {
        return (MessageDialogConfig)A.L(-16025,this,btnBg2);
    }

    public MessageDialogConfig setButtonBorder(boolean buttonBorder) {
        return (MessageDialogConfig)A.L(-16018,this,buttonBorder);
    }

    /**
     * Keeps DialogConfig as the return type, so a chain after it loses access to the message
     * setters unless it casts. setCancelableTyped avoids that.
     */
    @Override
    public DialogConfig setCancelable(boolean cancelable) {
        return (DialogConfig)A.L(-16017,this,cancelable);
    }

    /**
     * Uses its own code, different from the setCancelable override above.
     */
    public MessageDialogConfig setCancelableTyped(boolean cancelable) {
        return (MessageDialogConfig)A.L(-16020,this,cancelable);
    }

    public MessageDialogConfig setContent(String content) {
        return (MessageDialogConfig)A.L(-16019,this,content);
    }

    public MessageDialogConfig setContentBg(int contentBg) {
        return (MessageDialogConfig)A.L(-16110,this,contentBg);
    }

    /**
     * The remaining window setters come in pairs like setCancelable: the override returns
     * DialogConfig and the Typed twin returns MessageDialogConfig.
     */
    @Override
    public DialogConfig setDialogBackground(int dialogBackground) {
        return (DialogConfig)A.L(-16108,this,dialogBackground);
    }

    public MessageDialogConfig setDialogBackgroundTyped(int dialogBackground) {
        return (MessageDialogConfig)A.L(-16107,this,dialogBackground);
    }

    @Override
    public DialogConfig setDialogGravity(int dialogGravity) {
        return (DialogConfig)A.L(-16102,this,dialogGravity);
    }

    public MessageDialogConfig setDialogGravityTyped(int dialogGravity) {
        return (MessageDialogConfig)A.L(-16101,this,dialogGravity);
    }

    @Override
    public DialogConfig setDialogHeight(int dialogHeight) {
        return (DialogConfig)A.L(-16104,this,dialogHeight);
    }

    public MessageDialogConfig setDialogHeightTyped(int dialogHeight) {
        return (MessageDialogConfig)A.L(-16103,this,dialogHeight);
    }

    @Override
    public DialogConfig setDialogWidth(int dialogWidth) {
        return (DialogConfig)A.L(-16100,this,dialogWidth);
    }

    public MessageDialogConfig setDialogWidthTyped(int dialogWidth) {
        return (MessageDialogConfig)A.L(-16099,this,dialogWidth);
    }

    @Override
    public DialogConfig setDialogSize(int width, int height) {
        return (DialogConfig)A.L(-16098,this,width,height);
    }

    /**
     * Sets width and height in one call with its own code, separate from the width and height
     * setters.
     */
    public MessageDialogConfig setDialogSizeTyped(int width, int height) {
        return (MessageDialogConfig)A.L(-16097,this,width,height);
    }
}
