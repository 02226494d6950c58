// Stand-in for the cloud-phone SDK's entry class (com.brivitor.sdk.BriviTorSdk, not served on Maven
// Central; the tree carries only parts of that SDK). init keeps the application context and starts
// nothing: no player library is loaded or downloaded.
package com.brivitor.sdk;

import android.content.Context;

public final class BriviTorSdk {

    private static Context sContext;

    private BriviTorSdk() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Opens the SDK's cloud-phone pages (the user's cloud phones, and buying one). Those pages are
     * not in this build, so nothing opens.
     */
    public static void launch(Context context) {
    }
}
