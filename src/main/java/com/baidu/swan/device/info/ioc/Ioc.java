/*
 * Supplies the ISwanDeviceInfo implementation; as written, impl() returns the Default singleton,
 * whose getters all return empty strings.
 */
package com.baidu.swan.device.info.ioc;

import com.baidu.pyramid.annotation.Autowired;
import com.baidu.pyramid.annotation.Inject;

@Autowired
public class Ioc {
    @Inject(
        force = false
    )
    public static ISwanDeviceInfo impl() {
        return ISwanDeviceInfo.Default.INSTANCE;
    }
}
