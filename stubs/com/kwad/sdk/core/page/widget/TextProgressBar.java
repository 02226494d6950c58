// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: a progress bar with a text.
package com.kwad.sdk.core.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private String mText;
    private float mTextSize;
    private int mTextColor;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setTextDimen(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setProgressText(String text, int progress) {
        mText = text;
        setProgress(progress);
        setContentDescription(text);
    }
}
