/*
 * Loads whitelist entries from app-private files, plain text or gzip, into a set of trimmed
 * non-blank lines, and checks names against such a set by exact match or by a one-level wildcard.
 * The loaders throw IOException instead of returning a partial set. isInWhiteList does not depend
 * on them and works on any set passed in.
 */
package com.daldato.optimizer.utils;

import android.content.Context;

import lib.mobile.base.util.IoUtils;

import com.daldato.optimizer.commontools.LibLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;

/**
 * 白名单文件处理工具
 *
 */
public class WhiteListHelper {
    public static final String TAG = "WhiteListHelper";

    /**
     * 从文本文件中读取白名单。
     * 
     * @param context context
     * @param name 文件名
     * @return 白名单集合
     * @throws IOException 异常
     */
    public static HashSet<String> getWhiteListFromFile(Context context, String name)
        throws IOException {
        BufferedReader reader = null;
        FileInputStream is;
        HashSet<String> hashSet = new HashSet<String>();

        try {
            is = context.openFileInput(name);
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones dropped, so "  a.b  " and "a.b" become one
                // entry, and repeated lines collapse in the set.
                line = line.trim();
                if (line.length() > 0) {
                    hashSet.add(line);
                }
            }
        } finally {
            IoUtils.close(reader);
        }

        return hashSet;
    }

    /**
     * 从gzip文件中读取白名单。
     * 
     * @param context context
     * @param name 文件名
     * @return 白名单集合
     * @throws IOException 异常
     */
    public static HashSet<String> getWhiteListFromGZipFile(Context context, String name)
        throws IOException {

        BufferedReader reader = null;
        FileInputStream is = null;
        HashSet<String> hashSet = new HashSet<String>();

        try {
            is = context.openFileInput(name);
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    hashSet.add(line);
                }
            }
        } finally {
            IoUtils.close(reader);
            // The raw stream is closed as well because the GZIPInputStream constructor reads the
            // header and can throw before reader exists, which would otherwise leave the stream
            // open.
            IoUtils.close(is);
        }

        return hashSet;
    }

    /**
     * 是否在白名单中。
     * 除完全匹配外，还支持以最后一个"."之前的前缀加"*"形式的通配项匹配。
     * 
     * @param number 待匹配的名称
     * @param whiteList 白名单
     * @return true，在白名单中，反之，返回false
     */
    public static boolean isInWhiteList(final String number, final HashSet<String> whiteList) {
        if (number == null || number.length() == 0) {
            return false;
        }

        if (whiteList == null || whiteList.size() == 0) {
            return false;
        }

        if (whiteList.contains(number)) {
            LibLogger.d(TAG, number + " in white list");
            return true;
        }

        int lastIndex = number.lastIndexOf(".");
        // Tries the prefix up to and including the last dot plus "*", so for "com.foo.bar" it
        // looks up "com.foo.*". Only this one level is tried, so "com.*" does not match. A name
        // with no dot, or only a leading dot (lastIndex -1 or 0), gets no wildcard check.
        if (lastIndex > 0 && whiteList.contains(number.substring(0, lastIndex + 1) + "*")) {
            return true;
        }

        return false;
    }
}
