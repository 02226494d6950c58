package com.baidu.searchbox.veloce.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests: of bytes as hex (file names of downloads) and the check of a downloaded file.
 */
public class HashUtils {

    public static String md5Hex(byte[] bytes, boolean upper) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes), upper);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return true when the file's MD5 is the given one (case aside)
     */
    public static boolean checkMd5(File file, String md5) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return md5.equalsIgnoreCase(hex(digest.digest(), false));
        } catch (Exception e) {
            return false;
        }
    }

    public static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
