/*
 * Draws the slider in its rectangle style and gives the shared slider code the geometry it needs:
 * where the bar starts, how long it is, the distance between stops, the touch zone around the
 * thumb and the view's minimum height. All sizes are pixels scaled from dp by the screen density.
 * The thumb's half size comes from the SliderBarThumbRadius attribute and is 12 dp without it.
 * Colors and text size reach the paints in setOtherAttrs.
 */
package com.baidu.swan.apps.menu.fontsize;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.baidu.swan.apps.R;

/**
 * The rectangle style of SliderBar: a flat bar with a tick and a label over each stop, and a
 * rounded rectangle thumb. The bar spans the view's width less its padding and half a thumb at each
 * end; the labels sit above the bar.
 */
public class RectangleSliderBarImpl extends SliderBarImpl {

    private final float mDensity;
    private float mThumbHalfWidth;
    private float mThumbHalfHeight;
    /**
     * Reused by drawBg and drawThumb, so drawing allocates no rectangle.
     */
    private final RectF mRect = new RectF();

    public RectangleSliderBarImpl(View parent) {
        super(parent);
        mDensity = parent.getResources().getDisplayMetrics().density;
        mThumbHalfWidth = 12 * mDensity;
        mThumbHalfHeight = 12 * mDensity;
    }

    @Override
    void init(TypedArray typedArray) {
        if (typedArray != null) {
            // One radius sets both half sizes, so the thumb is a square 2 × radius on each side.
            float radius = typedArray.getDimension(R.styleable.SliderBar_sliderBarThumbRadius, mThumbHalfWidth);
            mThumbHalfWidth = radius;
            mThumbHalfHeight = radius;
            // The array is recycled here, so the caller must not read it after init.
            typedArray.recycle();
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        thumbPaint.setAntiAlias(true);
        thumbPressedPaint.setAntiAlias(true);
    }

    @Override
    protected void setOtherAttrs(android.os.Bundle otherAttrs) {
        super.setOtherAttrs(otherAttrs);
        barBgPaint.setColor(barBgColor);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        thumbPaint.setColor(thumbColorNormal);
        thumbPressedPaint.setColor(thumbColorPressed);
        // The pressed thumb gets a wider blur; both shadows fall one dp down.
        if (isShowShadow) {
            thumbPaint.setShadowLayer(2 * mDensity, 0, mDensity, shadowColor);
            thumbPressedPaint.setShadowLayer(3 * mDensity, 0, mDensity, shadowColor);
        } else {
            thumbPaint.clearShadowLayer();
            thumbPressedPaint.clearShadowLayer();
        }
    }

    private int width() {
        // Before layout the width is 0, so sizes are worked out from the 300 dp default instead.
        return parent.getWidth() > 0 ? parent.getWidth() : getDefWidth();
    }

    @Override
    void drawBg(Canvas canvas) {
        float x = getXCoordinate();
        float y = getYCoordinate();
        mRect.set(x, y - barBgHeight / 2, x + getBarBgLength(), y + barBgHeight / 2);
        canvas.drawRect(mRect, barBgPaint);
    }

    @Override
    void drawThumb(float thumbX, float thumbY, boolean isPressed, Canvas canvas) {
        // Pressed, the thumb grows 2 dp on every side: at density 2 with a 24 px half size it is
        // 56 px square instead of 48.
        float grow = isPressed ? 2 * mDensity : 0;
        mRect.set(thumbX - mThumbHalfWidth - grow, thumbY - mThumbHalfHeight - grow,
                thumbX + mThumbHalfWidth + grow, thumbY + mThumbHalfHeight + grow);
        canvas.drawRoundRect(mRect, 3 * mDensity, 3 * mDensity, isPressed ? thumbPressedPaint : thumbPaint);
    }

    @Override
    void drawTicksAndTexts(int curIndex, Canvas canvas) {
        float y = getYCoordinate();
        // A copy of the bar paint, recoloured and 1 dp thick, so the bar's own paint keeps its
        // settings.
        Paint tickPaint = new Paint(barBgPaint);
        tickPaint.setColor(barLineColor);
        tickPaint.setStrokeWidth(mDensity);
        // Together with getYCoordinate this puts each label's baseline at paddingTop + textSize.
        float textBaseline = y - mThumbHalfHeight - 6 * mDensity;
        for (int i = 0; i < tickCount; i++) {
            float x = getXCoordinate() + i * getTickDistance();
            canvas.drawLine(x, y - barBgHeight, x, y + barBgHeight, tickPaint);
            // Stops beyond the last label get a tick only.
            if (i < textArray.length) {
                // Only the selected stop's label is bold; the flag is set again for each label.
                textPaint.setFakeBoldText(i == curIndex);
                canvas.drawText(textArray[i], x, textBaseline, textPaint);
            }
        }
    }

    @Override
    float getBarBgLength() {
        // Example: width 600 px, no padding and a 24 px half thumb give a 552 px bar from x 24 to
        // 576, so the thumb's centre never leaves the view.
        return width() - parent.getPaddingLeft() - parent.getPaddingRight() - 2 * mThumbHalfWidth;
    }

    @Override
    float getXCoordinate() {
        return parent.getPaddingLeft() + mThumbHalfWidth;
    }

    @Override
    float getYCoordinate() {
        // The bar's centre line sits below the label line, a 6 dp gap and half a thumb.
        return parent.getPaddingTop() + textSize + 6 * mDensity + mThumbHalfHeight;
    }

    @Override
    float getTouchZoneX() {
        // Touches count within 1.5 half sizes of the thumb's centre, a little past its edge.
        return mThumbHalfWidth * 1.5f;
    }

    @Override
    float getTouchZoneY() {
        return mThumbHalfHeight * 1.5f;
    }

    @Override
    int getMinHeight() {
        // Leaves 2 dp under the thumb, the amount a pressed thumb grows.
        return (int) (getYCoordinate() + mThumbHalfHeight + 2 * mDensity + parent.getPaddingBottom());
    }

    @Override
    int getDefWidth() {
        return (int) (300 * mDensity);
    }

    @Override
    float moveThumb(float x, float startX, float endX) {
        // Clamps a finger position to the bar: with startX 24 and endX 576, x 600 gives 576 and x
        // -5 gives 24.
        return Math.max(startX, Math.min(endX, x));
    }

    @Override
    float getTickDistance() {
        // Example: 4 stops on a 552 px bar are 184 px apart.
        return getBarBgLength() / (tickCount - 1);
    }
}
