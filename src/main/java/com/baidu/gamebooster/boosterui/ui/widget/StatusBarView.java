/*
 * A text view whose measuring and drawing come unchanged from its parent; the onMeasure override
 * only delegates to super.
 */
package com.baidu.gamebooster.boosterui.ui.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class StatusBarView extends androidx.appcompat.widget.AppCompatTextView {
    public StatusBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes 0 as defStyleAttr, so no default style attribute applies; every constructor here
        // takes an attribute set argument, and there is no context-only one.
        super(context, attrs,0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
}
