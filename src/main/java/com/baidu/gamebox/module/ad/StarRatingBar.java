package com.baidu.gamebox.module.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The star score of an ad's app (five stars, halves shown), for display only.
 */
public class StarRatingBar extends RatingBar {

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }
}
