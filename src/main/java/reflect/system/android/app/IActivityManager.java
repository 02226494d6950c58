package reflect.system.android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import reflect.system.RefObject;

/** Hidden members of android.app.IActivityManager that the runtime reaches by reflection. */
public class IActivityManager {

    /**
     * The pre-O IActivityManager$ContentProviderHolder (getContentProvider's result): its provider
     * binder and ProviderInfo. Absent from O on, so both handles are null there.
     */
    public static class ContentProviderHolder {
        public static final RefObject<IInterface> provider =
                RefObject.of("android.app.IActivityManager$ContentProviderHolder", "provider");
        public static final RefObject<ProviderInfo> info =
                RefObject.of("android.app.IActivityManager$ContentProviderHolder", "info");
    }
}
