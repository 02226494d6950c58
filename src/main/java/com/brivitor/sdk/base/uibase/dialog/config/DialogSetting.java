package com.brivitor.sdk.base.uibase.dialog.config;

import android.view.Gravity;

import com.brivitor.sdk.R;

import java.io.Serializable;

/**
 * A dialog window's size and place: width and height as parts of the screen's (ratio times
 * offset), its gravity and its background.
 */
public class DialogSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /** As heightRatio: the window is as high as its content. */
    public static final float HEIGHT_RATIO_WRAP_CONTENT = -1f;

    public float widthRatio = 0.8f;
    public float widthOffset = 1f;
    public float heightRatio = HEIGHT_RATIO_WRAP_CONTENT;
    public float heightOffset = 1f;
    public int gravity = Gravity.CENTER;
    public int bgResId = R.color.transparent;
}
