/*
 * Turns text or bytes into a 32-character lower-case hex MD5. The String overload encodes to UTF-8
 * and hands the bytes to the byte overload, so both give the same digest for the same bytes.
 */
package common.module.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for request signatures and certificates: lower-case hex MD5 (32 characters).
 */
public class HashHelper {

    /**
     * The MD5 of the text's UTF-8 bytes.
     */
    public static String hash(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String hash(byte[] data) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] digest = md5.digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first. Masking with 0xf drops the sign
            // bits, so byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
