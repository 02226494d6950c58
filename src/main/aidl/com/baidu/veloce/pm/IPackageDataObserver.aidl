package com.baidu.veloce.pm;

/** Told when a plugin app's data or cache has been removed. */
interface IPackageDataObserver {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
