package com.display.app.android.ext;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels with the display's density.
 */
public class DensityUtil {

    /**
     * Truncates toward zero: 5dp at density 2.75 gives 13.75, returned as 13.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
