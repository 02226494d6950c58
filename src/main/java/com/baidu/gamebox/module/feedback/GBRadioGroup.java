/*
 * A vertical container that turns its children into a single-choice list. After inflation, each
 * child is tagged with its index and gets the group as its click listener. A click checks that
 * child, unchecks the rest, and reports the index to the listener. Every child must be a
 * GBRadioView, since onClick casts each one.
 */
package com.baidu.gamebox.module.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GBRadioGroup extends LinearLayout implements View.OnClickListener {
    private int childCount;
    private OnItemClickListener itemClickListener;
    public GBRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public GBRadioGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The count is fixed at inflation, so children added later are neither tagged nor
        // unchecked.
        childCount = getChildCount();
        new StringBuilder("initView mChildCount: ").append(childCount);

        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // The index tag is how onClick learns which position was tapped.
                child.setTag(i);
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag set in onFinishInflate always holds an Integer index.
        int currentPos = (Integer) view.getTag();
        for (int i = 0; i < childCount; i++) {
            ((GBRadioView) getChildAt(i)).setChecked(currentPos == i);
        }
        // The listener is optional; with none set, only the check marks change.
        if (null != itemClickListener) {
            itemClickListener.onItemClick(currentPos);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }



    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
