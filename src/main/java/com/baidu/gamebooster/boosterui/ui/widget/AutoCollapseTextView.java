/*
 * A text view that hides itself whenever its text becomes empty and shows itself again when text
 * is set. Focus changes and touch events run the standard text view handling, but an
 * IndexOutOfBoundsException thrown there is caught and logged instead of propagating.
 */
package com.baidu.gamebooster.boosterui.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AutoCollapseTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Logs use the parent class's simple name, "AppCompatTextView", not this class's name.
     */
    private static final String TAG = androidx.appcompat.widget.AppCompatTextView.class.getSimpleName();

    public AutoCollapseTextView(@NonNull Context context) {
        super(context);
    }

    public AutoCollapseTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCollapseTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Uses GONE rather than INVISIBLE, so an empty view takes no layout space; null text also
        // counts as empty.
        if(TextUtils.isEmpty(text)){
            setVisibility(View.GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }catch (IndexOutOfBoundsException e){
            // The exception is logged at debug level and focus handling simply ends there.
            Log.d(TAG,e.getLocalizedMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        }catch (IndexOutOfBoundsException e){
            Log.d(TAG,e.getLocalizedMessage());
        }
        // Reached only after a caught exception; the event is then reported as not handled, so it
        // can pass to other views.
        return false;
    }
}
