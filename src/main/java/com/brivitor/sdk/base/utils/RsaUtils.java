/*
 * Checks detached SHA-256 RSA signatures. A Base64 X.509 public key is decoded into an
 * RSAPublicKey, the signed file is read whole into memory, and verify runs the key over those
 * bytes and the signature. The three calls are independent and hold no state.
 */
package com.brivitor.sdk.base.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a file's RSA signature (SHA-256 with RSA) against a public key.
 */
public final class RsaUtils {

    private RsaUtils() {
    }

    /**
     * @param key the X.509 public key, Base64
     */
    public static RSAPublicKey getPublicKey(String key) throws GeneralSecurityException {
        byte[] encoded;
        try {
            // Bad Base64 arrives as IllegalArgumentException; wrapping it keeps
            // GeneralSecurityException the only checked failure of this method.
            encoded = Base64.decode(key, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not a Base64 key", e);
        }
        // An RSA KeyFactory yields an RSAPublicKey, so the cast holds; a malformed key fails here
        // with InvalidKeySpecException.
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] readFileBytes(String path) throws IOException {
        // The whole file is loaded into memory, so its size is bounded by the heap; both streams
        // close even if a read fails.
        try (InputStream in = new FileInputStream(path); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static boolean verify(byte[] data, byte[] sign, RSAPublicKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update(data);
        // False means the data or signature does not match the key; a badly formed signature may
        // throw SignatureException instead.
        return signature.verify(sign);
    }
}
