/*
 * Draws a horizontal slider with a fixed number of evenly spaced ticks and a thumb that settles on
 * one of them, handing all painting and geometry to a SliderBarImpl. The styling setters write
 * into a Bundle. init() passes that Bundle to the impl, then rebuilds the inner Bar (the tick
 * span) and Thumb (current x, fixed y) from the impl's coordinates. Touch input either drags the
 * pressed thumb and snaps it to the nearest tick on release, or taps a tick to jump there; both
 * update mCurrentIndex, the impl's index and the listener. Setter values take effect only when
 * init() runs again, through apply() or a size change.
 */
package com.baidu.swan.apps.menu.fontsize;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.swan.apps.R;

public class SliderBar extends View {

    private static final String TAG = "SliderBar";

    private static final boolean DEBUG = false;

    /**
     * Used at once for hit testing and index bounds. The impl receives it only through mOtherAttrs
     * on the next init().
     */
    private int mTickCount = 4;

    private ValueAnimator mAnimator;
    /**
     * Holds the tick under the finger at ACTION_DOWN when the thumb was not hit, or -1 if there is
     * none. It is compared with the tick at ACTION_UP to recognise a tap.
     */
    private int mIndexPressed = -1;
    private int mCurrentIndex = 0;
    private boolean mWithAnimation = true;
    private boolean mShowTicksAndTexts = true;
    private Bar mBar;
    private Thumb mThumb;
    private OnSliderBarChangeListener mListener;
    /**
     * Stays null when the view is built with the single-argument constructor. It is passed
     * unchanged to the impl's init the first time init() runs.
     */
    private TypedArray mTypedArray;
    /**
     * Collects values from the chainable setters under SliderBarImpl keys. Nothing reads it until
     * init() passes it to setOtherAttrs.
     */
    private Bundle mOtherAttrs = new Bundle();
    private SliderBarImpl mSliderBarImpl;

    public SliderBar(Context context) {
        super(context);
    }

    public SliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SliderBar);
    }

    public SliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SliderBar);
    }

    /**
     * The impl is created once and keeps its state across calls, but Bar and Thumb are rebuilt
     * every time. A drag in progress therefore loses its pressed state, and the thumb returns to
     * the tick at mCurrentIndex. Example: tick 0 at x 40, spacing 100, 4 ticks and index 2 give a
     * bar from 40 to 340 and a thumb at 240.
     */
    public void init() {
        if (mSliderBarImpl == null) {
            mSliderBarImpl = new RectangleSliderBarImpl(this);
            mSliderBarImpl.init(mTypedArray);
            mSliderBarImpl.setParent(this);
        }

        mSliderBarImpl.setOtherAttrs(mOtherAttrs);

        mBar = new Bar(mSliderBarImpl.getXCoordinate(), (mSliderBarImpl.getTickDistance())
                * (mTickCount - 1));

        mThumb = new Thumb((mSliderBarImpl.getXCoordinate() +
                mSliderBarImpl.getTickDistance() * mCurrentIndex),
                (mSliderBarImpl.getYCoordinate()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // onMeasure can run before onSizeChanged, and the default size comes from the impl, so the
        // impl must exist here.
        if (mSliderBarImpl == null || mBar == null || mThumb == null) {
            init();
        }

        int measuredWidth;
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the parent's size. AT_MOST caps the impl's default at the offered size, so
        // a default of 600 with AT_MOST 480 gives 480. UNSPECIFIED takes the default unchanged.
        if (specModeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = specWidth;
        } else {
            measuredWidth = mSliderBarImpl.getDefWidth();
            if (specModeWidth == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(specWidth, measuredWidth);
            }
        }
        int measuredHeight;
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = specHeight;
        } else {
            measuredHeight = (mSliderBarImpl.getMinHeight());
            if (specModeHeight == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(specHeight, measuredHeight);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds Bar and Thumb from the impl's coordinates after the size changes.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn first so the thumb paints on top of the background and ticks.
        mBar.draw(canvas);
        mThumb.draw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cancelling leaves the thumb at its last animated x, not at its target tick.
        if (visibility != VISIBLE) {
            stopAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false while the 80 ms snap animation runs, so a gesture that starts then is not
        // consumed and its later events do not reach this view.
        if (!isEnabled() || isAnimationRunning()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onActionDown(event.getX(), event.getY());

            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag. The claim is released on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return onActionMove(event.getX());

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return onActionUp(event.getX(), event.getY());

            default:
                break;
        }
        return true;
    }

    private boolean onActionDown(float x, float y) {
        // A press on the thumb starts a drag. A press anywhere else records which tick, if any,
        // lies under the finger, for tap handling on release.
        if (!mThumb.isPressed() && mThumb.isInTargetZone(x, y)) {
            pressThumb();
        } else {
            mIndexPressed = getTickIndex(x, y);
        }
        return true;
    }

    private boolean onActionMove(float x) {
        if (mThumb.isPressed()) {
            // Only a positive result moves the thumb; zero or less leaves it where it is.
            float newX = mSliderBarImpl.moveThumb(x, mBar.getStartX(), mBar.getEndX());
            if (newX > 0) {
                mThumb.setX(newX);
                invalidate();
            }
        }
        return true;
    }

    private boolean onActionUp(float x, float y) {
        if (mThumb.isPressed()) {
            releaseThumb();
        } else if (mIndexPressed == getTickIndex(x, y) && mIndexPressed != -1) {
            startAnimation(mThumb.getX(),
                    mSliderBarImpl.getXCoordinate() + mIndexPressed * mSliderBarImpl.getTickDistance());

            mCurrentIndex = mIndexPressed;
            mSliderBarImpl.setCurIndex(mCurrentIndex);
            if (mListener != null) {
                mListener.onIndexChanged(this, mCurrentIndex);
            }
        }

        return true;
    }

    private int getTickIndex(float x, float y) {
        for (int i = 0; i < mTickCount; ++i) {
            if (isWithinTick(x, y, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The vertical tolerance is twice the impl's touch zone Y and the horizontal one is a single
     * touch zone X, both tested strictly. With touch zone X 30 and a tick at 240, x 215 hits and x
     * 210 does not.
     */
    private boolean isWithinTick(float x, float y, int index) {
        boolean isWithinY = (Math.abs(y - (mSliderBarImpl.getYCoordinate()))
                < (mSliderBarImpl.getTouchZoneY()) * 2);
        boolean isWithinX = (Math.abs(x -
                (mSliderBarImpl.getXCoordinate() + index * mSliderBarImpl.getTickDistance())) <
                (mSliderBarImpl.getTouchZoneX()));
        return isWithinY && isWithinX;
    }

    private void pressThumb() {
        mThumb.press();
        invalidate();
    }

    private void releaseThumb() {
        //update current index
        int index = mBar.getNearestTickIndex(mThumb);
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            mSliderBarImpl.setCurIndex(mCurrentIndex);
            if (mListener != null) {
                mListener.onIndexChanged(this, mCurrentIndex);
            }
        }

        //将thumb移到最近的刻度
        float startX = mThumb.getX();
        // Uses the same rounding as the index above, so the snap target is the tick just reported.
        float endX = mBar.getNearestTickCoordinateX(mThumb);
        // Without animation the thumb jumps and is redrawn once. With animation, each frame
        // redraws it.
        if (mWithAnimation) {
            startAnimation(startX, endX);
        } else {
            mThumb.setX(endX);
            invalidate();
        }

        // The pressed flag is cleared right after the animation starts, so the following frames
        // draw the normal thumb.
        mThumb.release();
    }

    private void startAnimation(float startX, float endX) {
        // Cancels any running snap so that two animators never drive mThumb at the same time.
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(startX, endX);
        // Touch input is ignored for these 80 ms, because onTouchEvent checks isAnimationRunning.
        mAnimator.setDuration(80);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mThumb.setX(value);
                invalidate();
            }
        });
        mAnimator.start();
    }

    public SliderBar setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Ignored unless isValidTickCount passes. A null or empty text array is stored as an empty
     * array, which replaces the impl's default labels on the next init.
     */
    public SliderBar setTickCount(int tickCount, String[] textArray) {
        if (isValidTickCount(tickCount, textArray)) {
            this.mTickCount = tickCount;
            mOtherAttrs.putInt(SliderBarImpl.TICK_COUNT, tickCount);
            if (textArray == null || textArray.length == 0) {
                textArray = new String[0];
            }
            mOtherAttrs.putStringArray(SliderBarImpl.TEXT_ARRAY, textArray);
        }

        return this;
    }

    /**
     * Requires at least two ticks and either no labels or exactly one label per tick. For example,
     * (4, null) and (4, four labels) pass, while (4, three labels) and (1, null) fail.
     */
    private boolean isValidTickCount(int tickCount, String[] textArray) {
        //优先判断textArray是否为null
        return ((tickCount >= 2) && (textArray == null || textArray.length == 0))
                || ((tickCount >= 2)
                && ((textArray != null) && (textArray.length == tickCount)));
    }

    public SliderBar setBarBgHeight(float height) {
        mOtherAttrs.putFloat(SliderBarImpl.BAR_BG_HEIGHT, height);
        return this;
    }

    public SliderBar setBarBgColor(int color) {
        mOtherAttrs.putInt(SliderBarImpl.BAR_BG_COLOR, color);
        return this;
    }

    public SliderBar setBarLineColor(int barLineColor) {
        mOtherAttrs.putInt(SliderBarImpl.BAR_LINE_COLOR, barLineColor);
        return this;
    }

    public SliderBar setTextSize(int textSize) {
        mOtherAttrs.putInt(SliderBarImpl.TEXT_SIZE, textSize);
        return this;
    }

    public SliderBar setTextColor(int textColor) {
        mOtherAttrs.putInt(SliderBarImpl.TEXT_COLOR, textColor);
        return this;
    }

    public SliderBar setThumbColorNormal(int color) {
        mOtherAttrs.putInt(SliderBarImpl.THUMB_COLOR_NORMAL, color);
        return this;
    }

    public SliderBar setThumbColorPressed(int color) {
        mOtherAttrs.putInt(SliderBarImpl.THUMB_COLOR_PRESSED, color);
        return this;
    }

    /**
     * Indexes outside 0 to mTickCount - 1 are ignored. On a change, the thumb is placed directly
     * at the tick without animation if Bar, Thumb and impl already exist. The index is also stored
     * for the impl's next init, and the listener is notified.
     */
    public SliderBar setThumbIndex(int index) {
        if (index < 0 || index >= mTickCount) {
            return this;
        }
        if (mCurrentIndex != index) {
            mCurrentIndex = index;
            mOtherAttrs.putInt(SliderBarImpl.CURRENT_INDEX, mCurrentIndex);
            if (mThumb != null && mBar != null && mSliderBarImpl != null) {
                mThumb.setX(mSliderBarImpl.getXCoordinate() + mSliderBarImpl.getTickDistance() * mCurrentIndex);
                invalidate();
            }
            if (mListener != null) {
                mListener.onIndexChanged(this, mCurrentIndex);
            }
        }
        return this;
    }

    /**
     * Read only when a dragged thumb is released.
     */
    public SliderBar withAnimation(boolean withAnimation) {
        this.mWithAnimation = withAnimation;
        return this;
    }

    public SliderBar showShadow(boolean show) {
        mOtherAttrs.putBoolean(SliderBarImpl.SHOW_SHADOW, show);
        return this;
    }

    /**
     * Read directly by Bar.draw, so it applies at the next redraw without init().
     */
    public SliderBar showTicksAndTexts(boolean showTicksAndTexts) {
        this.mShowTicksAndTexts = showTicksAndTexts;
        return this;
    }

    public SliderBar setShadowColor(int shadowColor) {
        mOtherAttrs.putInt(SliderBarImpl.SHADOW_COLOR, shadowColor);
        return this;
    }

    public SliderBar setThumbTextColor(int thumbTextColor) {
        mOtherAttrs.putInt("thumb_text_color", thumbTextColor);
        return this;
    }

    public enum Style {
        CIRCLE,
        RECTANGLE;
    }

    /**
     * Cancels the snap first so the animator does not move the rebuilt thumb. It then reapplies
     * the setters and requests new measurement and drawing.
     */
    public void apply() {
        stopAnimation();
        init();
        requestLayout();
        invalidate();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    private boolean isAnimationRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Spans from the first tick to the last.
     */
    private class Bar {

        private final float mStartX;
        private final float mEndX;

        Bar(float startX, float length) {
            mStartX = startX;
            mEndX = startX + length;
        }

        void draw(Canvas canvas) {
            mSliderBarImpl.drawBg(canvas);
            if (mShowTicksAndTexts) {
                mSliderBarImpl.drawTicksAndTexts(mCurrentIndex, canvas);
            }
        }

        float getStartX() {
            return mStartX;
        }

        float getEndX() {
            return mEndX;
        }

        float getNearestTickCoordinateX(Thumb thumb) {
            return mStartX + getNearestTickIndex(thumb) * mSliderBarImpl.getTickDistance();
        }

        int getNearestTickIndex(Thumb thumb) {
            return getNearestTickIndex(thumb.getX());
        }

        /**
         * Adds half a tick spacing, divides and truncates, which rounds to the nearest tick. With
         * start 40 and spacing 100, x 185 gives 195/100 = 1 and x 190 gives 200/100 = 2. The
         * result is not clamped, and truncation toward zero turns slightly negative quotients into
         * 0.
         */
        int getNearestTickIndex(float x) {
            return (int) (((x - mStartX + mSliderBarImpl.getTickDistance() / 2) / mSliderBarImpl.getTickDistance()));
        }
    }

    /**
     * x changes during drags and animation, while y is fixed when the thumb is created.
     */
    private class Thumb {
        private float mX;
        private boolean mIsPressed;
        private final float mY;

        Thumb(float x, float y) {
            mX = x;
            mY = y;
        }

        void draw(Canvas canvas) {
            mSliderBarImpl.drawThumb(mX, mY, mIsPressed, canvas);
        }

        void setX(float x) {
            mX = x;
        }

        float getX() {
            return mX;
        }

        boolean isPressed() {
            return mIsPressed;
        }

        void press() {
            mIsPressed = true;
        }

        void release() {
            mIsPressed = false;
        }

        /**
         * Tests an inclusive box of touch zone X by touch zone Y around the thumb centre.
         */
        boolean isInTargetZone(float x, float y) {
            return Math.abs(x - mX) <= mSliderBarImpl.getTouchZoneX()
                    && Math.abs(y - mY) <= mSliderBarImpl.getTouchZoneY();
        }
    }

    /**
     * Called with the new index after a tap on a tick, after a drag that ends on a different tick,
     * or from setThumbIndex.
     */
    public interface OnSliderBarChangeListener {
        void onIndexChanged(SliderBar slider, int index);
    }
}
