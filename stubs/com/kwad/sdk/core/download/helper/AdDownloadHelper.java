// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: an ad app's download. Nothing is downloaded: the state stays idle.
package com.kwad.sdk.core.download.helper;

import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.download.DownloadStatusListener;

import org.json.JSONObject;

public class AdDownloadHelper {

    public AdDownloadHelper(AdTemplate template, JSONObject extras, DownloadStatusListener listener) {
        if (listener != null) {
            listener.onIdle();
        }
    }
}
