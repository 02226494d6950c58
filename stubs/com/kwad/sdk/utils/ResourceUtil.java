// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: looks resources up by name in the app's package.
package com.kwad.sdk.utils;

import android.content.Context;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    /** The id of the resource, 0 when there is none. */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The string resource of that name, "" when there is none. */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
