/*
 * Encrypts and decrypts with Triple DES in CBC mode with PKCS5 padding. The string helpers turn a
 * key string into UTF-8 bytes and an IV long into 8 big-endian bytes, and they exchange ciphertext
 * as Base64. They then call encrypt or decryptTripleDes, which wrap any failure in a
 * SecurityException. decryptData and dx_decryptV3 take the same decryption path, as do encryptData
 * and dx_encryptV3 for encryption.
 */
package com.daldato.optimizer.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TapasTripleDesUtils {

    /**
     * Triple DES key size in bytes; DESedeKeySpec reads the first 24 key bytes and rejects shorter
     * keys.
     */
    public static final int KEY_LENGTH_BYTES = 24;

    public static byte[] decryptTripleDes(byte[] dxKey, byte[] dxIV, byte[] data) {
        try {
            final String methodName = "DESede/CBC/PKCS5Padding";
            Cipher cipher = Cipher.getInstance(methodName);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            // A key string whose UTF-8 form is under 24 bytes makes DESedeKeySpec throw, which
            // surfaces as a SecurityException.
            SecretKey key = keyFactory.generateSecret(new DESedeKeySpec(dxKey));
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(dxIV);
            cipher.init(Cipher.DECRYPT_MODE, key, algParamSpec);
            byte[] procssedData = cipher.doFinal(data);
            return procssedData;
        } catch (Exception ex) {
            // A short key, a wrong IV length, corrupt padding or a mismatched key all end here as
            // an unchecked SecurityException.
            throw new SecurityException(ex);
        }
    }

    public static String decryptData(String dxKey, long dxIV, String dxData)
            throws UnsupportedEncodingException {
        byte[] iv = longToBytes8(dxIV);
        byte[] data = Base64.decode(dxData, Base64.DEFAULT);
        return new String(decryptTripleDes(dxKey.getBytes("utf-8"), iv, data), "utf-8");
    }

    public static byte[] dx_decryptBytesV3(String dxKey, long dxIV, String dxData)
            throws UnsupportedEncodingException {
        byte[] iv = longToBytes8(dxIV);
        byte[] dxBytes = Base64.decode(dxData, Base64.DEFAULT);
        return decryptTripleDes(dxKey.getBytes("utf-8"), iv, dxBytes);
    }

    public static String dx_decryptV3(String dxKey, long dxIV, String dxData)
            throws UnsupportedEncodingException {
        byte[] bytes = dx_decryptBytesV3(dxKey, dxIV, dxData);
        return new String(bytes, "utf-8");
    }

    public static String dx_encryptV3(String dxKey, long dxIV, String dxData)
            throws UnsupportedEncodingException {
        byte[] iv = longToBytes8(dxIV);
        return Base64.encodeToString(
                encrypt(dxKey.getBytes("utf-8"), iv, dxData.getBytes("utf-8")),
                Base64.DEFAULT);
    }

    public static byte[] encrypt(byte[] dxKey, byte[] dxIV, byte[] data) {
        try {
            final String methodName = "DESede/CBC/PKCS5Padding";
            Cipher cipher = Cipher.getInstance(methodName);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey key = keyFactory.generateSecret(new DESedeKeySpec(dxKey));
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(dxIV);
            cipher.init(Cipher.ENCRYPT_MODE, key, algParamSpec);
            // PKCS5 padding adds 1 to 8 bytes, so 5 bytes of input give 8 bytes of ciphertext and
            // 8 bytes give 16.
            byte[] procssedData = cipher.doFinal(data);
            return procssedData;
        } catch (Exception ex) {
            throw new SecurityException(ex);
        }
    }

    public static String encryptData(String dxKey, long dxIV, String dxData)
            throws UnsupportedEncodingException {
        byte[] iv = longToBytes8(dxIV);
        return Base64.encodeToString(
                encrypt(dxKey.getBytes("utf-8"), iv, dxData.getBytes("utf-8")),
                Base64.DEFAULT);
    }

    /**
     * A new SecureRandom is created on each call. Length 0 gives an empty array, and a negative
     * length throws.
     */
    public static byte[] generateRandomBytes(int length) {

        SecureRandom random = new SecureRandom();
        byte[] result = new byte[length];
        random.nextBytes(result);
        return result;
    }

    /**
     * CBC with a DES-based cipher needs an 8-byte IV. Big-endian order puts the most significant
     * byte first, so 1 becomes seven zero bytes followed by 0x01.
     */
    public static byte[] longToBytes8(long value) {
        ByteBuffer dxBuffer = ByteBuffer.allocate(8);
        dxBuffer.order(ByteOrder.BIG_ENDIAN);
        dxBuffer.putLong(value);
        return dxBuffer.array();
    }
}
