/*
 * Builds the bottom menu panel for changing font size: it fills the width, wraps its height, and
 * holds an inflated font-setting layout whose slider starts at the saved font size level. The
 * content height is added up from four dimension resources, not measured. After construction,
 * callers attach a slider listener, which goes straight to the slider. The panel reports that it
 * is not a high menu.
 */
package com.baidu.swan.apps.menu.fontsize;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.swan.apps.R;
import com.baidu.swan.menu.BaseMenuView;

/**
 * 修改字体大小的面板view
 */
public class FontSizeSettingMenuView extends BaseMenuView {


    private Context mContext;
    private SliderBar mFontSliderBar;
    private SliderBar.OnSliderBarChangeListener mOnSliderBarChangeListener;

    public FontSizeSettingMenuView(@NonNull Context context) {
        this(context, null);
    }

    public FontSizeSettingMenuView(@NonNull Context context,
                                   @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSizeSettingMenuView(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init reads mContext, so this must be assigned before init runs; the application context
        // is used for inflating and for resources.
        mContext = context.getApplicationContext();
        init();
    }

    private void init() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        View rootView = inflate(mContext, R.layout.swan_app_font_setting, null);
        mFontSliderBar = (SliderBar) rootView.findViewById(R.id.sliderbar_in_pop_window);
        // Sets the slider's starting position from the stored level, so reopening the panel shows
        // the current choice.
        mFontSliderBar.setThumbIndex(FontSizeSettingHelper.getFontSizeLevel());
        Resources resources = mContext.getResources();
        // The four dimensions are added as floats and the sum is truncated once; for example, 20.5
        // + 10.0 + 8.0 + 14.0 gives 52.5 and a height of 52 pixels.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int)(resources.getDimension(R.dimen.font_setting_font_slider_bar_height_padding) +
                resources.getDimension(R.dimen.font_setting_font_title_top_padding) +
                resources.getDimension(R.dimen.font_setting_font_title_bottom_padding) +
                resources.getDimension(R.dimen.font_setting_font_title_font_size)));
        setContentView(rootView, contentParams);
    }

    /**
     * mFontSliderBar is assigned in init during construction, so this can be called any time after
     * the constructor; it replaces any earlier listener.
     */
    public void setOnSliderBarChangeListener(
            SliderBar.OnSliderBarChangeListener onSliderBarChangeListener) {
        mOnSliderBarChangeListener = onSliderBarChangeListener;
        mFontSliderBar.setOnSliderBarChangeListener(mOnSliderBarChangeListener);
    }

    @Override
    public boolean isHighMenu() {
        return false;
    }
}
