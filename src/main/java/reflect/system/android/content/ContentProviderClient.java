package reflect.system.android.content;

import reflect.system.RefObject;

/** The hidden android.content.ContentProviderClient field that holds the provider's IContentProvider. */
public class ContentProviderClient {
    public static final RefObject<Object> mContentProvider =
            RefObject.of("android.content.ContentProviderClient", "mContentProvider");
}
