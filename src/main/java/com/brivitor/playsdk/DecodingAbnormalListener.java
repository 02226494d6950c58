package com.brivitor.playsdk;

/**
 * The video decoder failed.
 */
public interface DecodingAbnormalListener {
    void decoderAbnormal(int errcode);
}
