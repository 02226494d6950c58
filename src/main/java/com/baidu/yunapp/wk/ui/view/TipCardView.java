/*
 * A tip card with message text, an optional action button and an optional close control, inflated
 * from layout_tip_card_view. Callers set the text and attach listeners after construction.
 */
package com.baidu.yunapp.wk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.yunapp.wk.R;

public class TipCardView extends FrameLayout {
    public FrameLayout mCloseView;
    public TextView mTipsView;
    public TextView mBtn;
    /**
     * Both shorter constructors chain to the three-argument one, so initView runs once whichever
     * constructor is used.
     */
    public TipCardView(@NonNull Context context) {
        this(context, null);
    }

    public TipCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_tip_card_view, this, true);
        mTipsView = findViewById(R.id.tips);
        mBtn = findViewById(R.id.btn);
        mCloseView = findViewById(R.id.close_btn);
    }

    /**
     * Forces the button visible whatever its state in the layout, so calling this is what shows
     * it.
     */
    public void setButton(String text, View.OnClickListener listener) {
        mBtn.setVisibility(VISIBLE);
        mBtn.setText(text);
        mBtn.setOnClickListener(listener);
    }

    /**
     * Likewise makes the close control visible as it attaches the listener.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        mCloseView.setVisibility(VISIBLE);
        mCloseView.setOnClickListener(listener);
    }

    public void setTips(String tips) {
        mTipsView.setText(tips);
    }
}
