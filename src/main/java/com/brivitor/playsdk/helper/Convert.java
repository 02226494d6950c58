package com.brivitor.playsdk.helper;

import java.nio.ByteBuffer;

/**
 * Byte conversions.
 */
public class Convert {

    /**
     * @return the bytes between the buffer's position and its limit
     */
    public static byte[] convert2byteArray(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }
}
