/*
 * TextView whose background fills from the left in proportion to progress, with the text drawn
 * over it.
 */
package com.daldato.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.yunapp.R;

/**
 * A button whose background fills from the left with its progress (0 to 100), its text on top.
 */
public class DxProgressBar extends TextView {

    private final Paint paint = new Paint();
    private int progress;

    public DxProgressBar(Context context) {
        this(context, null);
    }

    public DxProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.dx_progress_fill));
    }

    public void setProgress(int progress) {
        // Clamped to 0–100 before the redraw, so 150 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before super.onDraw, so the text lands on top; with width 200 and
        // progress 30 the rect spans 60 px, and 100f keeps the fraction from rounding.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
