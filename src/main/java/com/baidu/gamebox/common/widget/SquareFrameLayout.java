/*
 * A FrameLayout measured as a square whose side follows the width constraint.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout who has the same width and height
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec measures the height against the same
        // constraint, so an exact 300px width gives an exact 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
