/*
 * Draws a countdown ring whose arc shrinks as seconds pass. setCount fixes the total and resets
 * the time left. start then posts a main-thread tick every second that lowers the time by one, and
 * the final tick calls cancelCount, which removes any pending tick and hides the view. Every
 * setter invalidates, so onDraw repaints from the shared fields.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that counts down whole seconds from setCount(n), with the seconds left (or a text given
 * by setText) in its middle. It hides itself when the count ends or is cancelled.
 */
public class CountDownRingView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Total seconds of the count; at 0 or below the ring draws no arc.
     */
    private int mCount;
    private float mCurrentTime;
    private String mText;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            setCurrentTime(mCurrentTime - 1);
            // Reposts itself while time remains: from 3, the ticks leave 2, then 1, then 0, which
            // ends the count.
            if (mCurrentTime > 0) {
                mHandler.postDelayed(this, 1000);
            } else {
                cancelCount();
            }
        }
    };

    public CountDownRingView(Context context) {
        this(context, null);
    }

    public CountDownRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
    }

    public void setCount(int count) {
        mCount = count;
        mCurrentTime = count;
        invalidate();
    }

    public void setCurrentTime(float currentTime) {
        mCurrentTime = Math.max(0, currentTime);
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void start() {
        // Removes a pending tick first so a repeated start does not run two chains; start keeps
        // the current time, so a count from the full total needs setCount before it.
        mHandler.removeCallbacks(mTick);
        setVisibility(VISIBLE);
        mHandler.postDelayed(mTick, 1000);
    }

    public void cancelCount() {
        mHandler.removeCallbacks(mTick);
        setVisibility(GONE);
    }

    /**
     * @return the seconds left
     */
    private int getCurrentTime() {
        // Rounded up, so 2.5 seconds left shows as 3.
        return (int) Math.ceil(mCurrentTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRingPaint.getStrokeWidth();
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The arc is the share of time left, drawn clockwise from the top: 3 of 5 seconds sweeps
        // 216 degrees.
        float sweep = mCount > 0 ? 360f * mCurrentTime / mCount : 0;
        canvas.drawArc(mRect, -90, sweep, false, mRingPaint);
        String text = mText != null ? mText : String.valueOf(getCurrentTime());
        // Shifts the baseline by half of ascent plus descent so the text sits centred vertically.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, mTextPaint);
    }
}
