// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: text sizes of the ad widgets.
package com.kwad.sdk.utils;

import android.content.Context;
import android.util.TypedValue;

public final class TextSizeUtil {

    private TextSizeUtil() {
    }

    /** The text size of an ad button, in px (14sp). */
    public static float getButtonTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
    }
}
