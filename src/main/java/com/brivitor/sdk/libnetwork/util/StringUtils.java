/*
 * Two static String-to-String methods, each passing its argument to A.L under its own key and
 * casting the result.
 */
package com.brivitor.sdk.libnetwork.util;

import com.baidu.protect.sdk.A;

/**
 * 字符串工具
 * <p>
 * 编码和解码字符串工具
 */

public class StringUtils {

    /**
     * 加密字符串工具
     */

    public static String encodeText(String s) {
        return (String) A.L(-14709, null, s);

    }

    /**
     * 解密字符串工具
     */

    public static String decodeText(String s) {

        return (String) A.L(-14712, null, s);

    }
}
