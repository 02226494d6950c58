// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: reads an ad's fields.
package com.kwad.sdk.base.response.helper;

import com.kwad.sdk.core.response.model.AdTemplate;

public final class AdTemplateHelper {

    private AdTemplateHelper() {
    }

    /** The icon address of the ad's app, or null. */
    public static String getAppIconUrl(AdTemplate template) {
        return template == null || template.adInfo == null || template.adInfo.adBaseInfo == null
                ? null : template.adInfo.adBaseInfo.appIconUrl;
    }
}
