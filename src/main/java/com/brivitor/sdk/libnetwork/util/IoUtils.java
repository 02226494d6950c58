/*
 * Static helpers that pass their arguments to A with no receiver and return the result, alongside
 * a buffer size and a hex digit table.
 */
package com.brivitor.sdk.libnetwork.util;

import com.baidu.protect.sdk.A;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

/**
 * IO流工具类，提供安全的流操作和资源关闭
 */
public class IoUtils {
    /**
     * Public and not final, so any code can reassign this 8192-byte (8 KiB) value at run time.
     */
    public static int BUFFER_SIZE = 8192;
    public static void closeQuietly(Closeable... closeables) {
        A.V(-14691, null, new Object[]{closeables});
    }

    public static boolean copyFile(File inFile, File outFile) {
        return A.Z(-14718, null, inFile, outFile);
    }

    public static boolean writeToFile(File file, InputStream in, boolean append) {
        return A.Z(-14717, null, file, in, append);
    }


    /**
     * Each index equals its nibble's value: for byte 0x3C, the high nibble 3 gives '3' and the low
     * nibble 12 gives 'C'. The array reference is final, but its elements can still be
     * overwritten.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * hash得到唯一串
     *
     * @param text 文件名
     */
    public static String hashString(String text) {
        return (String) A.L(-14720, null, text);
    }

    /**
     * 字节转化为16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        return (String) A.L(-14716, null, new Object[]{bytes});
    }

    /**
     * 是否为空字符串
     *
     * @param text 待判断的文本
     **/
    public static boolean isBlank(String text) {
        return A.Z(-14719, null, text);
    }

    public static String readFileToString(File file){
        return (String) A.L(-14714, null, file);
    }

    public static byte[] readFileToBytes(File file){
        return (byte[]) A.L(-14713, null, file);
    }

}
