package reflect.system.android.content;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import reflect.system.RefObject;

/**
 * The hidden android.app.ContentProviderHolder of O and later (getContentProvider's result): its
 * provider binder and ProviderInfo; null handles before O.
 */
public class ContentProviderHolderOreo {
    public static final RefObject<IInterface> provider =
            RefObject.of("android.app.ContentProviderHolder", "provider");
    public static final RefObject<ProviderInfo> info =
            RefObject.of("android.app.ContentProviderHolder", "info");
}
