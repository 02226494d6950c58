package reflect.system.android.content;

import android.os.IBinder;
import android.os.IInterface;

import reflect.system.RefStaticMethod;

/** The hidden android.content.ContentProviderNative: a provider binder as its interface. */
public class ContentProviderNative {
    public static final RefStaticMethod<IInterface> asInterface =
            RefStaticMethod.of("android.content.ContentProviderNative", "asInterface", IBinder.class);
}
