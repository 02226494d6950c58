// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: display units.
package com.kwad.sdk.utils;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
