package com.baidu.gamebooster.boosterengine.booster.install.parser;

/**
 * An .apks archive: one app as a base APK and its splits.
 */
public class SplitPackageParser extends PackageParser {
    public SplitPackageParser(String path) {
        super(path);
    }
}
