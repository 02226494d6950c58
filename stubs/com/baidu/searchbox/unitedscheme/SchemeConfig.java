// Stand-in for the mini-app runtime's scheme settings (com.baidu.searchbox.unitedscheme, part of the
// mini-app runtime that is not served on Maven Central): the head of the schemes the runtime opens.
package com.baidu.searchbox.unitedscheme;

public final class SchemeConfig {

    private static final String SCHEME_HEAD = "baiduboxapp";

    private SchemeConfig() {
    }

    public static String getSchemeHead() {
        return SCHEME_HEAD;
    }
}
