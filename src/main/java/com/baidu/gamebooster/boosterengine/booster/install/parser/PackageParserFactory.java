package com.baidu.gamebooster.boosterengine.booster.install.parser;

/**
 * The parser of a downloaded archive, by its extension.
 */
public final class PackageParserFactory {

    private PackageParserFactory() {
    }

    /**
     * null for a file that is no package archive.
     */
    public static PackageParser create(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".apks")) {
            return new SplitPackageParser(path);
        } else if (lower.endsWith(".xapk")) {
            return new MultiPackageParser(path);
        }
        return null;
    }
}
