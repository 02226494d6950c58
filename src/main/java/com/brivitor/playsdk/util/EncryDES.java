package com.brivitor.playsdk.util;

import android.util.Base64;

import com.brivitor.playsdk.PlaySDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud server's request body encoding: DES (ECB, PKCS5 padding) with the first 8 bytes of
 * the app secret as the key, as Base64. Also the MD5 of files.
 */
public class EncryDES {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKeySpec mKey;

    public EncryDES() {
        byte[] key = new byte[8];
        byte[] secret = PlaySDKManager.S.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(secret, 0, key, 0, Math.min(8, secret.length));
        mKey = new SecretKeySpec(key, "DES");
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, mKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, mKey);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * @return the file's digest with the given algorithm, as lower-case hex
     */
    public static String getMd5(File file, String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
