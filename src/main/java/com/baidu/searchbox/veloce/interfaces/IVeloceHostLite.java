package com.baidu.searchbox.veloce.interfaces;

import android.content.Context;

/**
 * A host that tells the user itself when this Android release can't run plugins.
 */
public interface IVeloceHostLite extends IVeloceHost {
    void processRomNotSupport(Context context, String scheme);
}
