/*
 * Keeps a static, process-wide map of named initializers and calls init on each with one shared
 * Context when initAll runs. The registry object is a lazily created singleton.
 */
package com.baidu.veloce.core.init;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InitRegistry {

    public static Map<String, Initializer> initializers = new HashMap<>();
    public static InitRegistry instance = null;

    public static InitRegistry getInstance() {
        if (instance == null) {
            synchronized (InitRegistry.class) {
                if (instance == null) {
                    instance = new InitRegistry();
                }
            }
        }
        return instance;
    }

    public void initAll(Context context) {
        // Iteration follows HashMap hashing, not insertion order, so initializers cannot count on
        // running in any particular order.
        Iterator<String> it = initializers.keySet().iterator();
        while (it.hasNext()) {
            initializers.get(it.next()).init(context);
        }
    }
}
