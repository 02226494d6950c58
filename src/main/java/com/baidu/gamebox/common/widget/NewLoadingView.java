/*
 * Draws a three-dot loading indicator that lights one more dot per frame and then resets. Each
 * onDraw paints the frame picked by mCount, advances mCount and queues a delayed MSG_DRAW.
 * handleMessage turns that message into postInvalidate, which brings the next onDraw, so the cycle
 * keeps itself going while the view draws. onMeasure sizes the view from the radius and margin
 * attributes, and quit drops pending messages to stop the cycle.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.daldato.optimizer.base.CallbackHandler;

import com.baidu.gamebox.R;

public class NewLoadingView extends View implements CallbackHandler.MessageCallback {

    public static final String TAG = "NewLoadingView";
    public static final int MSG_DRAW = 100;
    public int mCircleRadius;
    public Paint mSrcPaint;
    public Paint mDstPaint;
    public Handler mHandler;
    /**
     * Frame index for onDraw: 0 paints all dots with mDstPaint, and 1 to 3 switch the first one,
     * two and three dots to mSrcPaint. After frame 3 it wraps back to 0, so one full cycle is four
     * frames, about 1.2 s.
     */
    public volatile int mCount = 0;
    public int mCircleMargin;
    public static final boolean DEBUG = false;

    public NewLoadingView(Context context) {
        this(context, null);
    }

    public NewLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.gb_NewLoadingView);
        mCircleRadius = ta.getDimensionPixelSize(R.styleable.gb_NewLoadingView_gb_circleRadius, 0);
        mCircleMargin = ta.getDimensionPixelSize(R.styleable.gb_NewLoadingView_gb_circleMargin, 0);
        ta.recycle();

        mSrcPaint = new Paint();
        mSrcPaint.setColor(Color.parseColor("#AFAFAF"));

        mDstPaint = new Paint();
        mDstPaint.setColor(Color.parseColor("#D0D0D0"));

        // The handler is given this view as its MessageCallback, which is how the MSG_DRAW sent
        // from onDraw reaches handleMessage.
        mHandler = new CallbackHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DRAW:
                postInvalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCount == 0) {
            // Dot centres sit at x = r, 3r + m and 5r + 2m on y = r, so each dot touches the top
            // and bottom edges. With r = 10 and m = 5 they are at 10, 35 and 60.
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mDstPaint);
            canvas.drawCircle(mCircleRadius * 3 + mCircleMargin, mCircleRadius, mCircleRadius, mDstPaint);
            canvas.drawCircle(mCircleRadius * 5 + 2 * mCircleMargin, mCircleRadius, mCircleRadius, mDstPaint);
            mCount++;
        } else if (mCount == 1) {
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mSrcPaint);
            canvas.drawCircle(mCircleRadius * 3 + mCircleMargin, mCircleRadius, mCircleRadius, mDstPaint);
            canvas.drawCircle(mCircleRadius * 5 + 2 * mCircleMargin, mCircleRadius, mCircleRadius, mDstPaint);
            mCount++;
        } else if (mCount == 2) {
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mSrcPaint);
            canvas.drawCircle(mCircleRadius * 3 + mCircleMargin, mCircleRadius, mCircleRadius, mSrcPaint);
            canvas.drawCircle(mCircleRadius * 5 + 2 * mCircleMargin, mCircleRadius, mCircleRadius, mDstPaint);
            mCount++;
        } else if (mCount == 3) {
            canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mSrcPaint);
            canvas.drawCircle(mCircleRadius * 3 + mCircleMargin, mCircleRadius, mCircleRadius, mSrcPaint);
            canvas.drawCircle(mCircleRadius * 5 + 2 * mCircleMargin, mCircleRadius, mCircleRadius, mSrcPaint);
            mCount = 0;
        }
        // Removing any pending MSG_DRAW first keeps only one tick queued even when onDraw also
        // runs for other invalidations, so the 300 ms pace holds.
        mHandler.removeMessages(MSG_DRAW);
        mHandler.sendEmptyMessageDelayed(MSG_DRAW, 300);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no radius attribute (0) the size from super.onMeasure is kept. Otherwise the view
        // is three diameters plus two margins wide and one diameter high, e.g. r = 10 and m = 5
        // give 70 by 20.
        if (mCircleRadius > 0) {
            int w = mCircleRadius * 6 + 2 * mCircleMargin;
            int h = mCircleRadius * 2;
            setMeasuredDimension(w, h);
        }
    }

    public void quit() {
        // Clearing all callbacks and messages stops the redraw cycle; any later onDraw starts it
        // again.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
