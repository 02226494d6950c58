package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.yunapp.wk.R;

/**
 * On/off switch drawn as a view. A click does not change it: the owner reads isChecked in its click
 * listener and sets the new state with setChecked.
 */
public class CustomCheckbox extends View {
    private boolean mChecked;

    public CustomCheckbox(Context context) {
        this(context, null);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.custom_checkbox_off);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        setBackgroundResource(checked ? R.drawable.custom_checkbox_on : R.drawable.custom_checkbox_off);
    }
}
