// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: one ad as the server sends it.
package com.kwad.sdk.core.response.model;

public class AdTemplate {
    public AdInfo adInfo;
}
