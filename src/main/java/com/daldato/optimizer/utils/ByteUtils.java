package com.daldato.optimizer.utils;

/**
 * Conversions between numbers and their bytes, most significant byte first.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The 4 bytes of value, most significant first (as DataOutputStream writes an int).
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
