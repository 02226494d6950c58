/*
 * Singleton that forwards device-identifier lookups to the object Ioc.impl() returns.
 */
package com.baidu.swan.device.info.ioc;

public final class SwanDeviceInfo extends ISwanDeviceInfo.Delegating {

    public static final SwanDeviceInfo INSTANCE = new SwanDeviceInfo();

    public SwanDeviceInfo() {
        // Ioc.impl() is called once here, so later changes to what it returns do not reach this
        // instance.
        super(Ioc.impl());
    }
}
