// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the ad's web page. No ad is ever filled, so it opens nothing.
package com.kwad.sdk.core.page;

import android.app.Activity;

import com.kwad.sdk.core.response.model.AdTemplate;

public final class AdWebViewActivity {

    private AdWebViewActivity() {
    }

    public static void launch(Activity activity, AdTemplate template) {
    }
}
