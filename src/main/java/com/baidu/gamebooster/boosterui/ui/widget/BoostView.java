/*
 * Draws a circle filled with a sweep gradient that keeps rotating: each onDraw advances the
 * rotation angle and calls invalidate, which schedules the next frame. setSpeed changes how many
 * degrees are added per frame.
 */
package com.baidu.gamebooster.boosterui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BoostView extends View {
    private Paint mPaint = new Paint();
    private Matrix mMatrix = new Matrix();

    private int mRotate= 0;
    private int mSpeed = 3;

    public BoostView(Context context) {
        super(context);
    }

    public BoostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setSpeed(int speed) {
        // Speed is offset by 3, so setSpeed(0) gives the default 3 degrees per frame.
        this.mSpeed = speed+3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0);
        mPaint.setAntiAlias(true);

        // Halves use integer division: a width of 101 gives a centre of 50.
        float cx = getWidth()/2;
        float cy = getHeight()/2;

        // One opaque color fading to fully transparent over the rest of the sweep, which gives a
        // single bright arc.
        int[] colors = { 0xFF72D9CD, 0, 0, 0, 0, 0 };

        SweepGradient mShader = new SweepGradient(cx,cy, colors, null);

        mPaint.setShader(mShader);
        mShader.setLocalMatrix(mMatrix);

        mMatrix.setRotate(mRotate,cx,cy);

        mRotate+=mSpeed;
        // Resets to 0 rather than subtracting 360: with speed 7, 357 becomes 364 and is reset to
        // 0.
        if(mRotate>=360){
            mRotate=0;
        }
        canvas.drawCircle(cx, cy, getWidth()/2, mPaint);
        invalidate();
    }
}
