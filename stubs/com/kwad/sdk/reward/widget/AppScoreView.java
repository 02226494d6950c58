// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: an app's score.
package com.kwad.sdk.reward.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AppScoreView extends RatingBar {

    public AppScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The score, out of 10 (half a star a point). */
    public void setScore(int score) {
        setRating(score / 2f);
    }
}
