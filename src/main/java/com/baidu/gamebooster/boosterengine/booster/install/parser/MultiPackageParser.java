package com.baidu.gamebooster.boosterengine.booster.install.parser;

/**
 * An .xapk archive: the APKs of one app with its data.
 */
public class MultiPackageParser extends PackageParser {
    public MultiPackageParser(String path) {
        super(path);
    }
}
