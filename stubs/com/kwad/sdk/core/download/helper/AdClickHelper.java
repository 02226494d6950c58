// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: a click on an ad. It opens and downloads nothing; the click is reported back.
package com.kwad.sdk.core.download.helper;

import android.content.Context;

import com.kwad.sdk.core.response.model.AdTemplate;

public final class AdClickHelper {

    public interface ClickCallback {
        void onAdClicked();
    }

    private AdClickHelper() {
    }

    public static void handleClick(Context context, AdTemplate template, ClickCallback callback,
            AdDownloadHelper downloadHelper) {
        if (callback != null) {
            callback.onAdClicked();
        }
    }
}
