/*
 * Receives the package name when an app is added.
 */
package com.baidu.gamebooster.boosterengine.booster.base;

public interface InstallListener {
    void installed(String packageName);
}
