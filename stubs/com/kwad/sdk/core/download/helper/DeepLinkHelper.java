// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: an ad's deep link. Opens none: returns 0 (not handled).
package com.kwad.sdk.core.download.helper;

import android.content.Context;

import com.kwad.sdk.core.response.model.AdTemplate;

public final class DeepLinkHelper {

    private DeepLinkHelper() {
    }

    /** 1 when the deep link was opened. */
    public static int openDeepLink(Context context, AdTemplate template) {
        return 0;
    }
}
