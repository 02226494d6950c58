/*
 * Base type for a unit of startup work that InitRegistry runs with a Context.
 */
package com.baidu.veloce.core.init;

import android.content.Context;

public abstract class Initializer {
    public abstract void init(Context context);
}
