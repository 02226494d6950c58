// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: the ad image loader. No ad is ever filled, so it loads no image.
package com.kwad.sdk.base.image;

import android.widget.ImageView;

public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadRoundedImage(ImageView view, String url, int radius) {
    }
}
