// Stand-in for the mini-app runtime (com.baidu.swan, a host program, not served): the drag handle
// of a half-screen frame: a rounded bar in one colour with a shadow colour around it.
package com.baidu.swan.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShadowRoundRectView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowRoundRectView(Context context) {
        super(context);
    }

    public ShadowRoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowColor(int color) {
        mPaint.setShadowLayer(2f, 0f, 0f, color);
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
    }
}
