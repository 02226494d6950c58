/*
 * Callback that receives one result of type T.
 */
package com.baidu.gamebooster.boosterengine.booster.base;

public interface Callback<T> {
    void onResult(T data);
}
