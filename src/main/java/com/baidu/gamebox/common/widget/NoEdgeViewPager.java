/*
 * A DXViewPager whose overscroll glow is turned off. It reads the superclass fields mLeftEdge and
 * mRightEdge by reflection and shrinks both EdgeEffects to zero size. If either field cannot be
 * found or read, the exception is swallowed, both references stay null and resetEdges does
 * nothing.
 */
package com.baidu.gamebox.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

import com.daldato.optimizer.ui.DXViewPager;

import java.lang.reflect.Field;

public class NoEdgeViewPager extends DXViewPager {

    private EdgeEffect leftEdge;

    private EdgeEffect rightEdge;

    public NoEdgeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        hookEdgeEffects();
    }

    private void hookEdgeEffects() {
        try {
            // getClass().getSuperclass() is the direct parent of the runtime class, so the fields
            // are looked up in DXViewPager only when this class itself is instantiated.
            Field leftStr = getClass().getSuperclass().getDeclaredField("mLeftEdge");
            Field rightStr = getClass().getSuperclass().getDeclaredField("mRightEdge");

            if (leftStr != null && rightStr != null) {
                leftStr.setAccessible(true);
                rightStr.setAccessible(true);

                leftEdge = (EdgeEffect) leftStr.get(this);
                rightEdge = (EdgeEffect) rightStr.get(this);
            }
        } catch (Exception ignored) {
        }
        resetEdges();
    }

    /**
     * Can be called again later; finish stops any glow in progress and setSize(0, 0) leaves it no
     * area to draw.
     */
    public void resetEdges() {
        if (leftEdge != null && rightEdge != null) {
            leftEdge.finish();
            rightEdge.finish();
            leftEdge.setSize(0, 0);
            rightEdge.setSize(0, 0);
        }
    }
}
