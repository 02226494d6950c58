package com.brivitor.sdk.libcommon.commonutil;

import android.content.Context;

public final class DpToPxUtil {

    private DpToPxUtil() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.625 is 26.25
        // + 0.5, cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
