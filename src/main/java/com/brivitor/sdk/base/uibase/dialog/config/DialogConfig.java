/*
 * Base window settings shared by the message and custom dialog configs: background, gravity,
 * width, height, cancelability and a nested DialogSetting. Each setter passes a numeric code, the
 * instance and its arguments to A.L and casts the result, and both subclasses override all six
 * setters.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields here or in a subclass makes earlier serialized instances unreadable.
 */
public class DialogConfig implements Serializable {
    public int dialogBackground;//全局背景
    /**
     * The only field with a nonzero default; the other primitives start at 0 or false.
     */
    public int dialogGravity = 1;// 水平居中
    public int dialogWidth;// 弹框宽度
    public int dialogHeight;// 弹框高度
    public boolean cancelable;// 是否能取消
    /**
     * A fresh DialogSetting is made with each config and serialized with it, so DialogSetting must
     * itself be Serializable or writing throws NotSerializableException.
     */
    public DialogSetting dialogSetting = new DialogSetting();// 窗口尺寸、位置与背景

    public DialogConfig setDialogBackground(int dialogBackground) {
        return (DialogConfig)A.L(-16058,this,dialogBackground);
    }
    public DialogConfig setDialogWidth(int dialogWidth) {
        return (DialogConfig)A.L(-16054,this,dialogWidth);
    }

    public DialogConfig setDialogHeight(int dialogHeight) {
        return (DialogConfig)A.L(-16060,this,dialogHeight);
    }
    public DialogConfig setDialogSize(int width,int height) {
        return (DialogConfig)A.L(-16059,this,width,height);
    }

    public DialogConfig setCancelable(boolean cancelable) {
        return (DialogConfig)A.L(-16063,this,cancelable);
    }
    public DialogConfig setDialogGravity(int dialogGravity) {
        return (DialogConfig)A.L(-16057,this,dialogGravity);
    }
}
