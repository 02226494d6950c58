/*
 * Abstract base for the slider's drawing and geometry: subclasses supply the painting, tick
 * spacing, touch zones and measurement, and this class holds the shared style values. Defaults
 * come from constants and from application resources when the object is constructed. SliderBar
 * calls init(TypedArray) first and then setOtherAttrs. setOtherAttrs overlays any values set
 * through the Bundle, and each absent key keeps the field's current value.
 */
package com.baidu.swan.apps.menu.fontsize;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.swan.apps.R;

public abstract class SliderBarImpl {

    /**
     * Bundle keys shared with SliderBar's setters.
     */
    public static final String TICK_COUNT = "tick_count";
    public static final String BAR_BG_HEIGHT = "bar_bg_height";
    public static final String BAR_BG_COLOR = "bar_bg_color";
    public static final String BAR_LINE_COLOR = "bar_line_color";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_COLOR = "text_color";
    public static final String THUMB_COLOR_NORMAL = "thumb_color_normal";
    public static final String THUMB_COLOR_PRESSED = "thumb_color_pressed";
    public static final String CURRENT_INDEX = "current_index";
    public static final String SHADOW_COLOR = "shadow_color";
    public static final String SHOW_SHADOW = "show_shadow";
    public static final String TEXT_ARRAY = "text_array";

    View parent;
    int tickCount = 4;
    String[] textArray = {"小", "中", "大", "特大"};
    /**
     * These resource lookups go through the application context while the object is constructed,
     * so that context must be available by then.
     */
    float barBgHeight = AppRuntime.getAppContext().getResources().
            getDimensionPixelSize(R.dimen.font_setting_default_bar_bg_height);
    int textSize = 32;
    int textColor = AppRuntime.getAppContext().getResources().
            getColor(R.color.GC4);
    int barBgColor = AppRuntime.getAppContext().getResources().
            getColor(R.color.GC33);
    int shadowColor = AppRuntime.getAppContext().getResources().
            getColor(R.color.BC145);
    int thumbColorNormal = AppRuntime.getAppContext().getResources().
            getColor(R.color.GC16);
    int thumbColorPressed = AppRuntime.getAppContext().getResources().
            getColor(R.color.GC16);
    int barLineColor = AppRuntime.getAppContext().getResources().
            getColor(R.color.BC132);
    Paint barBgPaint = new Paint();
    Paint textPaint = new Paint();
    Paint thumbPressedPaint = new Paint();
    Paint thumbPaint = new Paint();
    boolean isShowShadow = true;
    int curIndex = 0;

    public SliderBarImpl(View parent) {
        this.parent = parent;
    }

    abstract void init(TypedArray typedArray);

    /**
     * Only keys present in the bundle change a field, so repeated calls keep earlier values. A
     * text array that is present but empty still replaces textArray.
     */
    protected void setOtherAttrs(Bundle otherAttrs) {
        tickCount = otherAttrs.getInt(TICK_COUNT, tickCount);
        String[] text = otherAttrs.getStringArray(TEXT_ARRAY);
        if (text != null) {
            textArray = text;
        }
        barBgHeight = otherAttrs.getFloat(BAR_BG_HEIGHT, barBgHeight);
        barBgColor = otherAttrs.getInt(BAR_BG_COLOR, barBgColor);
        barLineColor = otherAttrs.getInt(BAR_LINE_COLOR, barLineColor);
        textSize = otherAttrs.getInt(TEXT_SIZE, textSize);
        textColor = otherAttrs.getInt(TEXT_COLOR, textColor);
        thumbColorNormal = otherAttrs.getInt(THUMB_COLOR_NORMAL, thumbColorNormal);
        thumbColorPressed = otherAttrs.getInt(THUMB_COLOR_PRESSED, thumbColorPressed);
        isShowShadow = otherAttrs.getBoolean(SHOW_SHADOW, isShowShadow);
        shadowColor = otherAttrs.getInt(SHADOW_COLOR, shadowColor);
        curIndex = otherAttrs.getInt(CURRENT_INDEX, curIndex);
    }

    protected void setParent(SliderBar parent) {
        this.parent = parent;
    }

    /**
     * SliderBar calls this after a tap or drag changes the index. A CURRENT_INDEX entry in the
     * bundle overwrites the value on the next setOtherAttrs.
     */
    protected void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    abstract void drawBg(Canvas canvas);

    abstract void drawThumb(float thumbX, float thumbY, boolean isPressed, Canvas canvas);

    abstract void drawTicksAndTexts(int curIndex, Canvas canvas);

    abstract float getBarBgLength();

    /**
     * x of the first tick. SliderBar places tick i at this value plus i times getTickDistance().
     */
    abstract float getXCoordinate();

    /**
     * y used for the thumb and for the tick hit tests.
     */
    abstract float getYCoordinate();

    abstract float getTouchZoneX();

    abstract float getTouchZoneY();

    /**
     * Used by SliderBar.onMeasure when the height spec is not EXACTLY, and getDefWidth likewise
     * for the width.
     */
    abstract int getMinHeight();

    abstract int getDefWidth();

    /**
     * Returns the thumb's new x for a drag to x between the bar's start and end. SliderBar applies
     * only positive results.
     */
    abstract float moveThumb(float x, float startX, float endX);

    abstract float getTickDistance();
}
