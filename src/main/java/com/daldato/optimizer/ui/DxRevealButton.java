/*
 * Button whose startRevealAnimation collapses it to zero scale and then animates both axes back to
 * full size.
 */
package com.daldato.optimizer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that can show itself with a grow-in animation.
 */
public class DxRevealButton extends Button {

    public DxRevealButton(Context context) {
        super(context);
    }

    public DxRevealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRevealAnimation() {
        setScaleX(0f);
        setScaleY(0f);
        // Runs for 400 ms on the view's own animator, growing from the view's pivot.
        animate().scaleX(1f).scaleY(1f).setDuration(400).start();
    }
}
