/*
 * Generic listener that receives one event of type T per call.
 */
package com.baidu.yunjiasu.tornadosdk;

public interface Callback<T> {
    void onEvent(final T event);
}
